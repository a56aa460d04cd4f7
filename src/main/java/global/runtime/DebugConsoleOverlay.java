/*
 * Builds a full-screen overlay layer on top of the runtime's layout for debug output: an FPS text
 * badge and an optional vConsole button. The native callbacks _enableDebuggable, _updateDebugFPS
 * and _notifyMsg may arrive off the main thread. Each one only stores what it needs and posts a
 * runnable to the main looper, where the view work happens. updateVisibility builds the badge and
 * the button the first time they are shown, and after that only toggles their visibility. The
 * vConsole view class is resolved once in the constructor; if it cannot be found, every console
 * request reports status 3 and no button is ever created.
 */
package global.runtime;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class DebugConsoleOverlay extends ModuleDebuggableJNI {
    /**
     * Stays null until the first show request and is kept from then on.
     */
    public DebugBadgeView debugBadge = null;
    /**
     * Set only after vConsoleView has been built, so a non-null button also means vConsoleView is
     * set.
     */
    public AppCompatButton consoleButton = null;
    public boolean consoleVisible = false;
    public final RelativeLayout container;
    /**
     * Overwritten on each _notifyMsg, so if several ids arrive before the posted runnable runs,
     * only the latest is held.
     */
    public long pendingMessage = 0;
    /**
     * The handle last given to _enableDebuggable, cleared at teardown; VConsoleView fetches logs
     * with it.
     */
    public long frameTick = 0;
    /**
     * Null when the vConsole class, or its constructor taking (overlay, layout), is absent.
     */
    public final Constructor vConsoleCtor;
    public VConsoleListener vConsoleView = null;
    public long nativeHandle = 0;
    public final GameSystemJNI gameSystem;

    public DebugConsoleOverlay(GameSystemJNI module, SUDRuntimeRelativeLayout parent) {
        gameSystem = module;
        module.addGameStateChangeListener(new DebuggableStateListener(this, module));
        // The container fills the parent, so the badge and a bottom-right button can sit anywhere
        // over the game view.
        container = new RelativeLayout(module.context);
        parent.addView(container, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The vConsole view is optional and only present in some builds, so it is looked up reflectively.
        Constructor ctor;
        try {
            // The class is loaded through this class's own loader, and setAccessible lets a
            // non-public constructor be called.
            ctor = DebugConsoleOverlay.class.getClassLoader()
                    .loadClass("global.runtime.VConsoleView")
                    .getDeclaredConstructor(DebugConsoleOverlay.class, RelativeLayout.class);
            ctor.setAccessible(true);
        } catch (ClassNotFoundException e) {
            ctor = null;
        } catch (NoSuchMethodException e) {
            ctor = null;
        }
        // Assigned through a local variable so that the final field is set on every path,
        // including both failure paths.
        vConsoleCtor = ctor;
    }

    @Override
    public final void _enableDebuggable(boolean fps, long socket, int port, int pragma) {
        // View changes must happen on the UI thread, so the parameters travel to the main looper
        // inside the runnable.
        new Handler(Looper.getMainLooper())
                .post(new DebugViewEnableRunnable(this, socket, port, pragma, fps));
    }

    @Override
    public final void _updateDebugFPS(String fps) {
        new Handler(Looper.getMainLooper())
                .post(new TextUpdateRunnable(this, fps));
    }

    @Override
    public final void _notifyMsg(long id) {
        // The id is stored before posting, so it is already in place when the main-thread runnable
        // is queued.
        pendingMessage = id;
        new Handler(Looper.getMainLooper()).post(new VConsoleMessageRunnable(this));
    }

    // A positive mode of 1 shows the view, any other positive mode hides it.
    // Result slots: 0 = untouched, 1 = shown, 2 = hidden, 3 = vConsole unavailable.
    public static int[] updateVisibility(DebugConsoleOverlay overlay, int fps, int consoleCmd) {
        int[] result = new int[]{0, 0};
        // A non-positive fps leaves the badge untouched and slot 0 at 0.
        if (fps > 0) {
            final boolean show = fps == 1;
            // A hide request before any badge exists creates nothing; only a show request builds
            // the badge.
            if (overlay.debugBadge != null || show) {
                if (overlay.debugBadge == null) {
                    overlay.debugBadge = new DebugBadgeView(overlay.gameSystem.context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // A 30 px left margin, given in raw pixels rather than density-scaled units.
                    layoutParams.setMargins(30, 0, 0, 0);
                    overlay.container.addView(overlay.debugBadge, layoutParams);
                }
                // Only the badge is shown or hidden; the vConsole button keeps its own state.
                overlay.debugBadge.setVisibility(show ? View.VISIBLE : View.GONE);
            }
            // Slot 0 reports the request even when nothing was created; for example, fps=2 with no
            // badge still yields 2.
            result[0] = show ? 1 : 2;
        }
        if (consoleCmd > 0) {
            final boolean showConsole = consoleCmd == 1;
            if (overlay.consoleButton == null) {
                // This returns early and keeps the slot 0 value already set above.
                if (overlay.vConsoleCtor == null) {
                    result[1] = 3;
                    return result;
                }
                // A hide request before the button exists builds nothing but still reports 2.
                if (showConsole) {
                    final DisplayMetrics metrics =
                            overlay.gameSystem.context.getResources().getDisplayMetrics();
                    try {
                        overlay.vConsoleView = (VConsoleListener) overlay.vConsoleCtor
                                .newInstance(overlay, overlay.container);
                    } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
                        // A failed construction is logged to the runtime log at level 5 and to
                        // logcat, reported as 3, and leaves no button behind.
                        e.printStackTrace();
                        final String msg = e.toString();
                        SUDRuntimeLogJNI.Log(5, "rt_debug_jni", msg);
                        Log.e("rt_debug_jni", msg);
                        result[1] = 3;
                        return result;
                    }
                    overlay.consoleButton = new AppCompatButton(overlay.gameSystem.context);
                    overlay.consoleButton.setTextColor(Color.WHITE);
                    overlay.consoleButton.setText("vConsole");
                    overlay.consoleButton.setAllCaps(false);
                    ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(
                            new float[]{30, 30, 30, 30, 30, 30, 30, 30}, null, null));
                    shape.getPaint().setColor(-12748421);
                    overlay.consoleButton.setBackgroundDrawable(shape);
                    // Sizes scale with screen density; at density 3.0 this gives 39 px horizontal
                    // padding, a 300 px bottom margin and 18 px vertical padding.
                    final int paddingH = (int) (metrics.density * 13);
                    final int margin = (int) (metrics.density * 100);
                    final int paddingV = (int) (metrics.density * 6);
                    overlay.consoleButton.setPadding(paddingH, paddingV, paddingH, paddingV);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Anchors the button to the bottom-right corner, lifted by the margin and
                    // inset by the horizontal padding.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.bottomMargin = margin;
                    params.rightMargin = paddingH;
                    overlay.container.addView(overlay.consoleButton, params);
                    overlay.consoleButton.setOnClickListener(new VConsoleToggleListener(overlay));
                }
            }
            // This runs for an existing button and for one just created, so the first show request
            // both builds and reveals the button.
            if (overlay.consoleButton != null) {
                overlay.consoleButton.setVisibility(showConsole ? View.VISIBLE : View.GONE);
                overlay.vConsoleView.onVConsoleHide();
            }
            result[1] = showConsole ? 1 : 2;
            return result;
        }
        return result;
    }
}
