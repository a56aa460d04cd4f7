/*
 * Drives the debug overlay as the engine would: it enables the overlay, feeds it FPS text and
 * console logs, toggles the console view, disables parts of it, and finally destroys the game.
 * Each engine-facing method is called directly, and the main looper is idled so posted UI work
 * runs before the checks. Assertions read the overlay's views, the flags from getDebuggableState
 * and the native calls EngineRecord logs, including the module handle passed from create through
 * to destroy.
 */
package global.runtime;

import static global.runtime.DeviceFixture.last;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.File;

import engine.EngineRecord;
import engine.ShadowModuleDebuggableJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** E11: the FPS badge and the vConsole, switched on, fed and switched off by the engine. */
@RunWith(RobolectricTestRunner.class)
public class DebugOverlayTest {

    @Test
    public void fpsBadgeAndVConsole() throws Exception {
        // an installed core whose assets folder is the library's own
        GameSystemBase game = DeviceFixture.newGame(RuntimeEnvironment.getApplication());
        Bundle start = game.gameSystemJni.startOptions;
        // Pointing core assets at src/main/assets lets the overlay load the vConsole page shipped
        // there; the options are set again so the game sees the added path.
        start.putString("rt_core_assets_path", new File("src/main/assets").getAbsolutePath());
        assertTrue(game.setGameStartOptions("game1", start));
        DebugConsoleOverlay overlay = game.debugOverlay;
        long ptr = game.gameSystemJni.getJNIPtr();
        game.create();
        // The module handle is the second argument of nativeCreate and is expected again at
        // destroy.
        long module = (long) EngineRecord.calls("ModuleDebuggableJNI.nativeCreate").get(0).args[1];

        // The last two values come back as the array passed to nativeEnableDebugViewComplete, {1,
        // 1} here and {2, 2} later.
        overlay._enableDebuggable(true, 0x55, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{1, 1}, (int[]) last("nativeEnableDebugViewComplete").get(0));
        assertEquals(module, last("nativeEnableFPSCallback").get(0));
        assertEquals(true, last("nativeEnableFPSCallback").get(1));
        Bundle state = game.getDebuggableState();
        assertTrue(state.getBoolean("rt_game_debug_option_enable_fps"));
        assertTrue(state.getBoolean("rt_game_debug_option_enable_v_console"));

        overlay._updateDebugFPS("60 fps");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("60 fps", overlay.debugBadge.getText().toString());

        // the vConsole page shipped in the library's assets is loaded, hidden until clicked
        WebView web = ((VConsoleView) overlay.vConsoleView).webView;
        ShadowWebView shadowWeb = shadowOf(web);
        // The loaded HTML must contain the console[level] hook that routes the page's console
        // calls.
        assertTrue(shadowWeb.getLastLoadDataWithBaseURL().data.contains("console[level] = function"));
        assertEquals(View.GONE, web.getVisibility());
        shadowWeb.getWebViewClient().onPageFinished(web, "file:///vConsole.html");

        overlay.consoleButton.performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        // a second layout pass that measures the same visible height asks for no new layout
        VConsoleView console = (VConsoleView) overlay.vConsoleView;
        console.layoutListener.onGlobalLayout();
        web.layout(0, 0, 100, 100);
        console.layoutListener.onGlobalLayout();
        assertFalse(web.isLayoutRequested());
        ShadowModuleDebuggableJNI.gameLog("hello \"world\"");
        overlay._notifyMsg(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The logged text is wrapped in a console.log call with its inner quotes escaped for the
        // evaluated script.
        assertEquals("console.log(\"hello \\\"world\\\"\")", shadowWeb.getLastEvaluatedJavascript());
        // Logs are fetched with the handle 0x55 given when the overlay was enabled.
        assertEquals(0x55L, last("nativeGetLogs").get(0));
        overlay.consoleButton.performClick();
        assertEquals(View.GONE, web.getVisibility());

        // hiding the badge alone leaves the vConsole button shown
        overlay._enableDebuggable(false, 0x55, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        state = game.getDebuggableState();
        assertFalse(state.getBoolean("rt_game_debug_option_enable_fps"));
        assertTrue(state.getBoolean("rt_game_debug_option_enable_v_console"));

        overlay._enableDebuggable(true, 0x55, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{2, 2}, (int[]) last("nativeEnableDebugViewComplete").get(0));
        // Enabling with 2 and 2 leaves both FPS and vConsole off and switches the engine's FPS
        // callback off.
        assertEquals(false, last("nativeEnableFPSCallback").get(1));
        state = game.getDebuggableState();
        assertFalse(state.getBoolean("rt_game_debug_option_enable_fps"));
        assertFalse(state.getBoolean("rt_game_debug_option_enable_v_console"));

        game.destroy();
        Object[] destroyed = EngineRecord.calls("ModuleDebuggableJNI.nativeDestroy").get(0).args;
        // Destroy passes the game pointer and the same module handle that create received.
        assertEquals(ptr, destroyed[0]);
        assertEquals(module, destroyed[1]);
    }
}
