/*
 * Builds a JSON description of the device and of the game view's size, position and cutout-free
 * area. The view is measured on the main thread: getSnapshotOnMainThread runs captureSnapshot
 * directly when already there, and otherwise posts it and blocks until it finishes.
 * captureSnapshot fills a ViewBounds with the view size, its window position and raw cutout
 * insets. Those insets come from DisplayCutout on API 28 and later, and from per-manufacturer
 * checks before that. _getSystemInfo divides the pixel values by the pixel ratio, clips the insets
 * to the part that overlaps the view, and adds battery, permission, locale, location and Wi-Fi
 * state.
 */
package global.runtime;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import global.sud.runtime.device.battery.SUDRuntimeBattery;

import java.lang.ref.Reference;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemInfoModule extends ModuleRuntimeSystemInfoJNI {
    /**
     * Source of the view whose size and window position are measured.
     */
    public final GameStateSource gameSource;
    /**
     * Supplies the Context for services and resources, and the weak reference to the holder whose
     * view gives cutout insets.
     */
    public final GameSystemJNI gameSystem;

    /**
     * Returns the JSON text, or null when the snapshot wait is interrupted or a put fails.
     * pixelRatio must be non-zero because every pixel value is integer-divided by it, which
     * truncates fractions: a 1081-pixel width at ratio 3 gives 360.
     */
    @Override
    public final String _getSystemInfo(int pixelRatio) {
        ViewBounds viewBounds = this.getSnapshotOnMainThread();
        if (viewBounds == null) {
            return null;
        } else {
            // In ViewBounds, width and height hold the view's width and height in pixels, while x
            // and y hold its x and y position in the window.
            int childWidth = viewBounds.width;
            int childHeight = viewBounds.height;
            Context context = this.gameSystem.context;
            // Real metrics include the system bar areas, so screenWidth and screenHeight cover the
            // whole display rather than the usable area.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getRealMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels / pixelRatio;
            int screenHeight = displayMetrics.heightPixels / pixelRatio;
            int contextWidth = childWidth / pixelRatio;
            int contextHeight = childHeight / pixelRatio;
            // The Rect holds an inset amount per edge, not coordinates, and it is divided in
            // place, so this call changes the ViewBounds it received.
            Rect safeInsets = viewBounds.safeArea;
            safeInsets.left /= pixelRatio;
            safeInsets.right /= pixelRatio;
            safeInsets.top /= pixelRatio;
            safeInsets.bottom /= pixelRatio;
            int viewX = viewBounds.x / pixelRatio;
            int viewY = viewBounds.y / pixelRatio;

            // Cutout insets are made relative to the game view's position
            int safeLeft;
            // An inset smaller than the view's offset from that edge lies outside the view and
            // becomes 0; otherwise only the overlap is kept. For example, a left inset of 40 with
            // the view at x 30 gives 10, and with the view at x 50 gives 0.
            if (safeInsets.left < viewX) {
                safeLeft = 0;
            } else {
                safeLeft = safeInsets.left - viewX;
            }

            int safeTop;
            if (safeInsets.top < viewY) {
                safeTop = 0;
            } else {
                safeTop = safeInsets.top - viewY;
            }

            // The right-edge gap is the screen width minus the view's x and width, all scaled. With
            // a screen of 1080, x 0 and width 1080, the gap is 0, so any right inset is kept in
            // full; the bottom edge follows the same rule.
            int rightGap = screenWidth - viewX - contextWidth;
            int safeRight;
            if (safeInsets.right < rightGap) {
                safeRight = 0;
            } else {
                safeRight = safeInsets.right - rightGap;
            }

            int bottomGap = screenHeight - viewY - contextHeight;
            int safeBottom;
            if (safeInsets.bottom < bottomGap) {
                safeBottom = 0;
            } else {
                safeBottom = safeInsets.bottom - bottomGap;
            }

            JSONObject jsonObject = null;

            // Any JSONException discards the object and returns null, so a caller never receives a
            // partly filled result.
            try {
                jsonObject = new JSONObject();
                jsonObject.put("COREVersion", SUDRuntimeGameCoreHandleImpl.GetCoreVersion());
                jsonObject.put("batteryLevel", SUDRuntimeBattery.level);
                jsonObject.put("brand", Build.BRAND);
                boolean cameraAuthorized;
                // Below API 23 the flag is set to true without a runtime check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    cameraAuthorized = false;
                } else {
                    cameraAuthorized = true;
                }

                jsonObject.put("cameraAuthorized", cameraAuthorized);
                jsonObject.put("coreVersion", SUDRuntimeGameCoreHandleImpl.GetCoreVersion());
                // Configuration orientation 1 is portrait and 2 is landscape; any other value
                // keeps the string undefined.
                String orientationName = "undefined";
                int orientation = context.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    orientationName = "portrait";
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    orientationName = "landscape";
                }

                jsonObject.put("deviceOrientation", orientationName);
                Locale locale = Locale.getDefault();
                // Language and country are joined with an underscore, for example en_US; a locale
                // with no country gives en_.
                jsonObject.put("language", locale.getLanguage() + "_" + locale.getCountry());
                boolean locationAuthorized;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                    locationAuthorized = false;
                } else {
                    locationAuthorized = true;
                }

                jsonObject.put("locationAuthorized", locationAuthorized);
                boolean locationEnabled;
                // Whether location is on is read by API level: before 19 from a non-empty
                // allowed-providers setting, from 28 through LocationManager, and in between from
                // location_mode, where 0 or a missing setting means off.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    String providers = Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");
                    locationEnabled = !TextUtils.isEmpty(providers);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    locationEnabled = ((LocationManager)context.getSystemService("location")).isLocationEnabled();
                } else {
                    int locationMode;
                    try {
                        locationMode = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
                        locationEnabled = locationMode != 0;
                    } catch (Settings.SettingNotFoundException exception) {
                        exception.printStackTrace();
                        locationEnabled = false;
                    }
                }

                jsonObject.put("locationEnabled", locationEnabled);
                // Like camera and location, read through checkSelfPermission.
                jsonObject.put("microphoneAuthorized", ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED);
                jsonObject.put("model", Build.MODEL);
                jsonObject.put("notificationAuthorized", NotificationManagerCompat.from(context).areNotificationsEnabled());
                jsonObject.put("pixelRatio", pixelRatio);
                jsonObject.put("platform", "android");
                jsonObject.put("screenWidth", screenWidth);
                jsonObject.put("screenHeight", screenHeight);
                // The safe area is given in the game view's own scaled coordinates. For example, a
                // 360x780 view with safeTop 30 and other insets 0 gives left 0, top 30, right 360,
                // bottom 780, width 360 and height 750.
                JSONObject safeAreaJson = new JSONObject();
                safeAreaJson.put("left", safeLeft);
                safeAreaJson.put("top", safeTop);
                int right = contextWidth - safeRight;
                safeAreaJson.put("right", right);
                safeAreaJson.put("bottom", contextHeight - safeBottom);
                safeAreaJson.put("width", right - safeLeft);
                safeAreaJson.put("height", contextHeight - safeTop - safeBottom);
                jsonObject.put("safeArea", safeAreaJson);
                Resources resources = context.getResources();
                // The platform status bar dimen is read in pixels and divided by density to get
                // dp, so 72 px at density 3.0 gives 24; this uses density, not pixelRatio.
                int statusBarId = resources.getIdentifier("status_bar_height", "dimen", "android");
                int statusBarHeight = resources.getDimensionPixelSize(statusBarId);
                float scaleFactor = resources.getDisplayMetrics().density;
                jsonObject.put("statusBarHeight", (int)((float)statusBarHeight / scaleFactor));
                jsonObject.put("system", "Android " + Build.VERSION.RELEASE);
                jsonObject.put("windowWidth", contextWidth);
                jsonObject.put("windowHeight", contextHeight);
                WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService("wifi");
                boolean wifiStatus;
                if (wifiManager != null) {
                    wifiStatus = wifiManager.isWifiEnabled();
                } else {
                    wifiStatus = false;
                }

                jsonObject.put("wifiEnabled", wifiStatus);
            } catch (JSONException exception) {
                exception.printStackTrace();
                return null;
            }

            return jsonObject.toString();
        }
    }

    /**
     * View size, position and insets are read on the main thread. When called from another thread
     * this blocks the caller, so it must not run on a thread the main thread is itself waiting on,
     * or neither thread could proceed.
     */
    public final ViewBounds getSnapshotOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return this.captureSnapshot();
        } else {
            // A one-element array carries the result out of the lambda. The latch makes the caller
            // wait and also makes the write visible once await returns.
            final ViewBounds[] results = new ViewBounds[1];
            final CountDownLatch latch = new CountDownLatch(1);
            Looper mainLooper = Looper.getMainLooper();
            (new Handler(mainLooper)).post(() -> {
                try {
                    // countDown sits in finally so the caller is released even if captureSnapshot
                    // throws; the result then stays null and the exception is raised on the main
                    // thread.
                    results[0] = this.captureSnapshot();
                } finally {
                    latch.countDown();
                }
            });

            try {
                latch.await();
                return results[0];
            } catch (InterruptedException exception) {
                SUDRuntimeLogJNI.Log(5, "rt_runtime_system_info", "getSystemInfo view snapshot interrupted");
                Log.e("rt_runtime_system_info", "getSystemInfo view snapshot interrupted");
                return null;
            }
        }
    }

    /**
     * Must run on the main thread. Size and window position always come from gameSource, while
     * insets use the view in the weakly referenced GameViewHolder. Every path that cannot read
     * insets leaves them at 0 and only logs.
     */
    public final ViewBounds captureSnapshot() {
        View gameView = this.gameSource.getGameView();
        ViewBounds viewBounds = new ViewBounds();
        viewBounds.width = gameView.getWidth();
        int viewHeight = gameView.getHeight();
        viewBounds.height = viewHeight;
        Context context = this.gameSystem.context;
        // The reference may already be cleared when read. The cast below requires its referent to
        // be a GameViewHolder.
        Reference weakRefHolder = this.gameSystem.weakRefHolder;
        int viewWidth = viewBounds.width;
        int safeTop = 0;
        int safeLeft = 0;
        int safeBottom = 0;
        int safeRight = 0;
        ClassLoader classLoader = context.getClassLoader();
        Rect safeArea;
        // Without a class loader every inset stays 0, and the API 28 path is skipped as well.
        if (classLoader == null) {
            safeArea = new Rect(safeLeft, safeTop, safeRight, safeBottom);
        } else {
            WindowManager windowManager = (WindowManager)context.getSystemService("window");
            GameViewHolder gameViewHolder = (GameViewHolder)weakRefHolder.get();
            View targetView = null;
            // From API 28 the DisplayCutout safe insets are used unchanged. A null holder, view,
            // insets or cutout leaves all four insets at 0 and logs a warning.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (gameViewHolder != null) {
                    targetView = gameViewHolder.view;
                    if (targetView == null) {
                        SUDRuntimeLogJNI.Log(4, "rt_runtime_system_info", "game view is null");
                        Log.w("rt_runtime_system_info", "game view is null");
                    } else {
                        WindowInsets rootInsets = targetView.getRootWindowInsets();
                        if (rootInsets == null) {
                            SUDRuntimeLogJNI.Log(4, "rt_runtime_system_info", "rootWindowInsets is null");
                            Log.w("rt_runtime_system_info", "rootWindowInsets is null");
                        } else {
                            DisplayCutout displayCutout = rootInsets.getDisplayCutout();
                            if (displayCutout == null) {
                                SUDRuntimeLogJNI.Log(4, "rt_runtime_system_info", "displayCutout is null");
                                Log.w("rt_runtime_system_info", "displayCutout is null");
                            } else {
                                safeLeft = displayCutout.getSafeInsetLeft();
                                safeRight = displayCutout.getSafeInsetRight();
                                safeTop = displayCutout.getSafeInsetTop();
                                safeBottom = displayCutout.getSafeInsetBottom();
                            }
                        }
                    }
                } else {
                    SUDRuntimeLogJNI.Log(4, "rt_runtime_system_info", "game view holder is null");
                    Log.w("rt_runtime_system_info", "game view holder is null");
                }
            } else {
                // Before API 28 the notch is detected through vendor specific APIs
                int notchHeight = 0;
                // The manufacturer is compared case-insensitively. Any other or empty value leaves
                // notchHeight at 0, so no inset is added.
                String manufacturer = Build.MANUFACTURER;
                if (!TextUtils.isEmpty(manufacturer)) {
                    if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                        boolean hasNotch = false;

                        try {
                            // The vendor class is looked up by name through reflection. Any lookup
                            // or invoke failure is caught and counts as no notch.
                            Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                            Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
                            hasNotch = (Boolean)hasNotchInScreen.invoke(hwNotchSizeUtil);
                        } catch (Exception exception) {
                            // treated as no notch
                        }

                        if (hasNotch) {
                            // -1 when the notch size cannot be read
                            notchHeight = -1;

                            int[] notchSize;
                            try {
                                Class<?> hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                                Method getNotchSize = hwNotchSizeUtil.getMethod("getNotchSize");
                                notchSize = (int[])getNotchSize.invoke(hwNotchSizeUtil);
                            } catch (Exception exception) {
                                notchSize = null;
                            }

                            if (notchSize != null) {
                                // Index 1 of the returned array is taken as the notch height. If
                                // reading fails, the height stays -1.
                                notchHeight = notchSize[1];
                            }
                        }
                    } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                        boolean hasNotch = false;

                        try {
                            // Reads the property through SystemProperties.getInt with a default of
                            // 0; only the value 1 marks a notch.
                            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                            Method get = systemProperties.getMethod("getInt", String.class, Integer.TYPE);
                            if ((Integer)get.invoke(systemProperties, "ro.miui.notch", 0) == 1) {
                                hasNotch = true;
                            }
                        } catch (Exception exception) {
                            // treated as no notch
                        }

                        // The notch is taken to be as tall as the system status bar. The height
                        // stays -1 only if that dimen is not found.
                        if (hasNotch) {
                            notchHeight = -1;
                            int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
                            if (resourceId > 0) {
                                notchHeight = Resources.getSystem().getDimensionPixelSize(resourceId);
                            }
                        }
                    } else if (manufacturer.equalsIgnoreCase("oppo")) {
                        PackageManager packageManager = context.getPackageManager();
                        if (packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
                            // A fixed 80 is used whenever the feature flag is present; no size is
                            // read.
                            notchHeight = 80;
                        }
                    } else if (manufacturer.equalsIgnoreCase("vivo")) {
                        boolean hasNotch = false;

                        try {
                            Class ftFeature = Class.forName("android.util.FtFeature");
                            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", Integer.TYPE);
                            // A true result for argument 32 marks a notch; any reflection failure
                            // counts as none.
                            if ((Boolean)isFeatureSupport.invoke(ftFeature, 32)) {
                                hasNotch = true;
                            }
                        } catch (Exception exception) {
                            // treated as no notch
                        }

                        if (hasNotch) {
                            float density = Resources.getSystem().getDisplayMetrics().density;
                            // Converts 27 dp to pixels with rounding: at density 3.0, 27 * 3 + 0.5
                            // = 81.5, truncated to 81.
                            notchHeight = (int)(density * 27.0F + 0.5F);
                        }
                    }

                    // Any non-zero height, including the -1 fallback, is turned into an inset, but
                    // only when the window manager, display, holder and view are all present.
                    if (notchHeight != 0) {
                        if (windowManager != null) {
                            Display display = windowManager.getDefaultDisplay();
                            if (gameViewHolder != null) {
                                targetView = gameViewHolder.view;
                                if (display != null && targetView != null) {
                                    // Screen coordinates are used, so the notch height is compared
                                    // with the view's absolute position on the display.
                                    int[] location = new int[2];
                                    targetView.getLocationOnScreen(location);
                                    int left = location[0];
                                    int top = location[1];
                                    // Rotations 0 to 3 are the display's 0, 90, 180 and 270 degree
                                    // turns, and each one picks the edge the inset goes to.
                                    switch(display.getRotation()) {
                                        // When the view starts above the notch height, the full
                                        // height becomes the top inset: notch 80 and top 0 give
                                        // safeTop 80, while a view at top 100 gets 0.
                                        case Surface.ROTATION_0:
                                            if (top < notchHeight) {
                                                safeTop = notchHeight;
                                            }
                                            break;
                                        // Only the part of the notch left of the view counts:
                                        // notch 80 and left 20 give safeLeft 60.
                                        case Surface.ROTATION_90:
                                            if (left < notchHeight) {
                                                safeLeft = notchHeight - left;
                                            }
                                            break;
                                        // The notch is at the bottom: when the view's bottom
                                        // edge (top plus height) reaches into it, the full height
                                        // becomes the bottom inset, as for the top.
                                        case Surface.ROTATION_180: {
                                            int viewBottom = top + viewHeight;
                                            Point screen = new Point();
                                            display.getRealSize(screen);
                                            if (screen.y - viewBottom < notchHeight) {
                                                safeBottom = notchHeight;
                                            }
                                            break;
                                        }
                                        // The notch is at the right: the view's right edge (left
                                        // plus width) is checked the same way.
                                        case Surface.ROTATION_270: {
                                            int viewRight = left + viewWidth;
                                            Point screen = new Point();
                                            display.getRealSize(screen);
                                            if (screen.x - viewRight < notchHeight) {
                                                safeRight = notchHeight;
                                            }
                                            break;
                                        }
                                        default:
                                            safeTop = 0;
                                            break;
                                    }
                                } else {
                                    SUDRuntimeLogJNI.Log(5, "rt_runtime_system_info", "getDefaultDisplay fail, get safe area error");
                                    Log.e("rt_runtime_system_info", "getDefaultDisplay fail, get safe area error");
                                }
                            } else {
                                SUDRuntimeLogJNI.Log(4, "rt_runtime_system_info", "game view holder is null");
                                Log.w("rt_runtime_system_info", "game view holder is null");
                            }
                        } else {
                            SUDRuntimeLogJNI.Log(5, "rt_runtime_system_info", "WindowManager no service, get safe area error");
                            Log.e("rt_runtime_system_info", "WindowManager no service, get safe area error");
                        }
                    }
                }
            }

            // The insets are stored in Rect's left, top, right, bottom order, and _getSystemInfo
            // later scales and clips them.
            safeArea = new Rect(safeLeft, safeTop, safeRight, safeBottom);
        }
        viewBounds.safeArea = safeArea;
        // These are window coordinates, unlike the screen coordinates above: x receives the x
        // position and y receives the y position.
        int[] location = new int[2];
        gameView.getLocationInWindow(location);
        viewBounds.x = location[0];
        viewBounds.y = location[1];
        return viewBounds;
    }

    /**
     * Registers a GameStateForwarder built from this host and the game system. Both arguments
     * must be non-null, since they are used here or on every snapshot.
     */
    public SystemInfoModule(GameStateSource gameSource, GameSystemJNI gameSystemJNI) {
        this.gameSource = gameSource;
        this.gameSystem = gameSystemJNI;
        gameSystemJNI.addGameStateChangeListener(new GameStateForwarder(this, gameSystemJNI));
    }
}
