/*
 * Watches the device image store for new screenshots and reports them to native code. It also
 * reads or sets the screen brightness and the keep-screen-on flag for the host activity window.
 * The native-facing overrides either register content observers directly or post tasks to the main
 * looper, while the static helpers run the actual query and the window change. Screenshot
 * detection flows from a MediaStore change through queryLatestImage to handleNewImage, which
 * matches path keywords and skips repeats using lastCapturedPath. captureEnabled records whether
 * both observers are registered, so enable and disable calls stay balanced.
 */
package global.runtime;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

public final class ScreenModule extends ModuleRuntimeScreenJNI{
    /**
     * Media read permission checked when capture monitoring is enabled; it is fixed at
     * construction from the SDK level, READ_MEDIA_IMAGES from API 33 and READ_EXTERNAL_STORAGE
     * below.
     */
    public final String permissionName;
    public final PermissionQueryListener permissionQuery;
    public GameStateSource.PermissionListener permissionListener;
    public final GameSystemJNI gameSystem;
    /**
     * Path of the last image passed to handleNewImage, whether or not it matched a keyword; used
     * to suppress repeat reports for the same file.
     */
    public String lastCapturedPath;
    /**
     * True only while both observers are registered; it prevents double registration and prevents
     * unregistering observers that were never added.
     */
    public boolean captureEnabled;
    public MediaStoreObserver internalObserver;
    public MediaStoreObserver externalObserver;
    public final ArrayList captureList;
    public GameStateSource.BrightnessListener brightnessListener;
    /**
     * Lowercase substrings matched against the lowercased image path; any single match counts as a
     * screenshot.
     */
    public final String[] captureKeywords;
    /**
     * Projection for the image query: only the file path column is read.
     */
    public final String[] dataColumns;
    public HandlerThread handlerThread = null;

    public ScreenModule(final GameSystemJNI gameSystem) {
        this.captureKeywords = new String[]{
                "screenshot","screen_shot","screen-shot","screen shot",
                "screencapture","screen_capture","screen-capture","screen capture",
                "screencap","screen_cap","screen-cap","screen cap",
                "截屏"
        };
        this.dataColumns = new String[]{ MediaStore.Images.Media.DATA };
        this.permissionQuery = new PermissionQueryListener(this);
        this.gameSystem = gameSystem;
        this.captureList = new ArrayList();
        this.captureEnabled = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.permissionName = Manifest.permission.READ_MEDIA_IMAGES;
        }
        else {
            this.permissionName = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        gameSystem.addGameStateChangeListener(new ScreenshotStateListener(this));
    }

    // 查询最新添加的一张图片，并检查其路径是否为截屏
    public static void queryLatestImage(final ScreenModule screenModule, final Uri uri) {
        // Both branches ask for one row, the newest by date_added. API 26 and later pass sort and
        // limit in a query-argument Bundle, while older versions append "limit 1" to the
        // sort-order string. Any failure from the resolver is printed and swallowed, and the
        // finally block closes the cursor on every path.
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Bundle queryArgs = new Bundle();
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{"date_added"});
                queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
                queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1);
                cursor = screenModule.gameSystem.context.getContentResolver().query(uri, screenModule.dataColumns, queryArgs, null);
            }
            else {
                cursor = screenModule.gameSystem.context.getContentResolver().query(uri, screenModule.dataColumns, null, null, "date_added desc limit 1");
            }
            // An empty result or a null cursor reports nothing and leaves lastCapturedPath
            // untouched.
            if (cursor != null && cursor.moveToFirst()) {
                screenModule.handleNewImage(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    // 设置当前窗口亮度，数值限制在0到1之间；返回是否设置成功
    public static boolean applyScreenBrightness(final ScreenModule screenModule, float brightness) {
        // Clamps into 0..1, so 1.7 becomes 1.0 and -0.2 becomes 0.0 before anything else sees the
        // value.
        if (brightness <= 0.0f) {
            brightness = 0.0f;
        }
        else if (brightness >= 1.0f) {
            brightness = 1.0f;
        }
        final Bundle bundle = new Bundle();
        bundle.putString("rt_package_game_id", screenModule.gameSystem.appId);
        // An attached BrightnessListener can veto the change; the bundle carries the game's appId
        // under rt_package_game_id. With no listener set, the change proceeds.
        final GameStateSource.BrightnessListener listener = screenModule.brightnessListener;
        if (listener != null && !listener.queryChangeScreenBrightness(brightness, bundle)) {
            return false;
        }
        // Returns false if the weak reference to the floating view has been cleared or the view
        // has no activity window.
        final GameViewHolder viewHolder = (GameViewHolder) screenModule.gameSystem.weakRefHolder.get();
        if (viewHolder == null) {
            return false;
        }
        final Window window = viewHolder.getActivityWindow();
        if (window == null) {
            return false;
        }
        // The modified LayoutParams only take effect once they are written back with
        // setAttributes.
        final WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.screenBrightness = brightness;
        window.setAttributes(attributes);
        return true;
    }

    //屏幕亮度
    @Override
    public final float _getScreenBrightness() {
        // -1 serves as "no value": it stays -1 when there is no floating view or window, and it is
        // also the window value that defers to the system brightness.
        float brightness = -1;
        final GameViewHolder viewHolder = (GameViewHolder) this.gameSystem.weakRefHolder.get();
        if (viewHolder != null) {
            final Window window = viewHolder.getActivityWindow();
            if (window != null) {
                brightness = window.getAttributes().screenBrightness;
            }
        }
        // Falls back to the system setting, scaled from 0..255 into 0..1, so 128 gives about
        // 0.502. If reading the setting throws, -1 is returned.
        if (brightness == -1) {
            // 如果当前窗口亮度为默认（-1），则获取系统亮度
            final ContentResolver contentResolver = this.gameSystem.context.getContentResolver();
            try {
                return Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return brightness;
    }
    //屏幕亮度
    @Override
    public final void _setScreenBrightness(int requestId,float brightness) {
        // Returns at once without a result; the brightness and requestId are handed to
        // ScreenBrightnessTask on the main looper.
        new Handler(Looper.getMainLooper()).post(new ScreenBrightnessTask(this,requestId,brightness));
    }
    //屏幕常亮
    @Override
    public final void _setKeepScreenOn(int requestId, boolean keepScreenOn) {
        // Same pattern: KeepScreenOnTask runs on the main looper with the flag and requestId.
        new Handler(Looper.getMainLooper()).post(new KeepScreenOnTask(this,keepScreenOn,requestId));
    }
    //监听截屏
    @Override
    public final void _enableCaptureScreen(boolean enable) {
        if (enable) {
            // Observers go on both the internal and external image URIs with descendant
            // notification on, so a change to any row under either URI can trigger a query.
            if (!this.captureEnabled) {
                this.gameSystem.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, this.internalObserver);
                this.gameSystem.context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this.externalObserver);
                this.captureEnabled = true;
            }

            // The permission check runs on every enable call, even when the observers were already
            // registered. A missing grant posts CaptureScreenPermissionTask to the main looper,
            // and the observers stay registered.
            if (ActivityCompat.checkSelfPermission(this.gameSystem.context, this.permissionName) != PackageManager.PERMISSION_GRANTED) {
                new Handler(Looper.getMainLooper()).post(new CaptureScreenPermissionTask(this));
            }
        }
        else {
            // Disabling while not enabled does nothing.
            if (this.captureEnabled) {
                this.gameSystem.context.getContentResolver().unregisterContentObserver(this.internalObserver);
                this.gameSystem.context.getContentResolver().unregisterContentObserver(this.externalObserver);
                this.captureEnabled = false;
            }
        }
    }

    public final void handleNewImage(String path) {
        // A path equal to the previous one is skipped, so repeated change notifications for one
        // file give a single native report. For example,
        // "/sdcard/Pictures/Screenshots/Screenshot_01.png" lowercased contains "screenshot", so
        // nativeOnUserCaptureScreen fires once and the loop stops at that first match.
        if (!path.equals(lastCapturedPath)) {
            String pathLower = path.toLowerCase();
            for (String keyword : captureKeywords) {
                if (pathLower.contains(keyword)) {
                    nativeOnUserCaptureScreen(gameSystem.getJNIPtr(), path);
                    break;
                }
            }
        }
        // Updated even for paths that do not match, so only a different file can trigger the next
        // check.
        lastCapturedPath = path;
    }

}
