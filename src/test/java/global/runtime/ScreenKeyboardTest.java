/*
 * Tests the keyboard bar and the screen module on a game view that an Activity shows as its
 * content. hostedGame builds, creates and starts a game on that Activity and drains queued work.
 * The keyboard test shows the bar, types, confirms, and checks the native records and the soft
 * input state. The screen tests check brightness clamping, keep-screen-on and a host listener that
 * refuses it, screenshot detection through a content provider registered for the image store, and
 * failure without album permission.
 */
package global.runtime;

import static global.runtime.DeviceFixture.count;
import static global.runtime.DeviceFixture.idle;
import static global.runtime.DeviceFixture.last;
import static global.runtime.DeviceFixture.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** D7 and D10: the soft keyboard bar and the screen module, on a game view hosted by an Activity. */
@RunWith(RobolectricTestRunner.class)
public class ScreenKeyboardTest {
    /**
     * The Activity is run through setup, so a window exists for the game view and the window flags
     * checked below.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private GameSystemBase hostedGame() throws Exception {
        GameSystemBase game = DeviceFixture.newGame(activity);
        // The game view becomes the Activity's content before create and start.
        activity.setContentView(game.getGameView());
        game.create();
        game.start("game.js");
        idle();
        return game;
    }

    @Test
    public void keyboardShowsTypesConfirmsAndCloses() throws Exception {
        hostedGame();
        KeyboardModule keyboard = (KeyboardModule) module("ModuleKeyboardJNI");
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The bar starts with "ab" in the input and "send" on the confirm button.
        keyboard._show("ab", "send", "text", 10, false, false);
        idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        assertEquals("send", keyboard.confirmButton.getText().toString());

        keyboard.inputView.append("c");
        // Appending "c" reports the whole text, "abc", not only the added character.
        assertEquals(Arrays.asList("abc"), last("nativeOnInputChanged"));
        keyboard.confirmButton.performClick();
        idle();
        assertEquals(Arrays.asList("abc"), last("nativeOnConfirm"));
        assertEquals(Arrays.asList("abc"), last("nativeOnComplete"));
        // Confirming reports the text twice, as confirm and as complete, then hides the container
        // as INVISIBLE and closes the soft input.
        assertEquals(View.INVISIBLE, keyboard.container.getVisibility());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void brightnessAndKeepOnChangeTheWindowUnlessTheHostRefuses() throws Exception {
        GameSystemBase game = hostedGame();
        ScreenModule screen = game.screenModule;

        // A brightness of 1.5 is clamped: the getter below returns 1.0, while request 7 is
        // answered with true.
        screen._setScreenBrightness(7, 1.5f);
        screen._setKeepScreenOn(8, true);
        idle();
        assertEquals(Arrays.asList(7, true), last("nativeOnScreenBrightness"));
        assertEquals(1.0f, screen._getScreenBrightness(), 0f);
        assertEquals(Arrays.asList(8, true), last("nativeOnKeepScreenOn"));

        // This listener allows every brightness change but refuses keep-on for the game whose id
        // is "game1".
        game.setGameScreenStateChangeListener(new GameStateSource.BrightnessListener() {
            @Override
            public boolean queryChangeScreenBrightness(float brightness, Bundle info) {
                return true;
            }

            @Override
            public boolean queryChangeScreenKeepOn(boolean keepOn, Bundle info) {
                return !"game1".equals(info.getString("rt_package_game_id"));
            }
        });
        screen._setKeepScreenOn(9, false);
        idle();
        // Request 9 is still answered. The window keeps FLAG_KEEP_SCREEN_ON from request 8, so the
        // refused change never reached the window.
        assertEquals(Arrays.asList(9, false), last("nativeOnKeepScreenOn"));
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** The device's image store: its newest image is the one the test last saved. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test can set the path before each change notification; every query returns
         * it as the only row.
         */
        static String newest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are whatever projection the caller asks for, with the path as
            // the first value.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{newest});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void screenshotsInTheImageStoreReachTheGame() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registered under the "media" authority, so queries on MediaStore image URIs reach this
        // provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        GameSystemBase game = hostedGame();
        game.screenModule._enableCaptureScreen(true);

        // A camera photo and a screenshot are reported in turn, each as the newest image.
        for (String path : new String[]{"/sdcard/DCIM/Camera/IMG_1.jpg", "/sdcard/Pictures/Screenshots/Screenshot_2.png"}) {
            MediaProvider.newest = path;
            activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            // The change is handled on the screen module's own handler thread, so that thread's
            // looper is drained, not the main one.
            shadowOf(game.screenModule.handlerThread.getLooper()).idle();
        }
        // Only the image under Screenshots is reported, and the camera photo is passed over.
        assertEquals(1, count("nativeOnUserCaptureScreen"));
        assertEquals(Arrays.asList("/sdcard/Pictures/Screenshots/Screenshot_2.png"), last("nativeOnUserCaptureScreen"));
    }

    @Test
    public void screenshotListeningWithoutAlbumPermissionFails() throws Exception {
        GameSystemBase game = hostedGame();
        game.screenModule._enableCaptureScreen(true);
        idle();
        // Without READ_MEDIA_IMAGES, enabling capture sends a failure message in the same record
        // used for screenshots.
        assertEquals(Arrays.asList("Listening failed: no permission to read album"), last("nativeOnUserCaptureScreen"));

        // a host that lets the query go on does not grant the permission
        game.setGameQuerySystemPermissionListener((callback, api, permission, appId, status, serviceEnabled) ->
                callback.continueQuerySystemPermission(permission));
        game.screenModule._enableCaptureScreen(true);
        idle();
        // A host that only continues the query adds a second failure record.
        assertEquals(2, count("nativeOnUserCaptureScreen"));
    }
}
