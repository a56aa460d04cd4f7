/*
 * Gathers device, window, permission and system-setting data and returns it to the native runtime
 * as JSON strings through the overridden underscore methods of the base JNI class. Window info is
 * built on the main thread from the game layout's size, its screen position and the cutout insets,
 * and _getWindowInfo blocks other threads until that work finishes. Reading window info or the
 * permission snapshot arms a pending flag. A later size change, or a regained window focus with
 * changed permissions, then clears that flag and fires one native notification. addFocusListener
 * must be called for permission changes to be detected, and removeFocusListener detaches the
 * listener.
 */
package global.runtime.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import android.view.ViewTreeObserver.OnWindowFocusChangeListener;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import global.runtime.ErrorLogger;
import global.runtime.GameSystemJNI;
import global.runtime.SUDRuntimeLogJNI;
import global.runtime.SUDRuntimeRelativeLayout;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public final class BaseSystemInfo extends SUDRuntimeBaseSystemJNI {
    public final GameSystemJNI gameSystem;
    public final SUDRuntimeRelativeLayout gameLayout;
    /**
     * Window size last pushed through setWindowSize, in pixels. It stays zero until then, which
     * makes getWindowInfoJson fall back to the layout's measured size.
     */
    public int windowWidth = 0;
    public int windowHeight = 0;
    /**
     * Set whenever window info is read and cleared when native is notified, so at most one
     * window-change notification follows each read.
     */
    public boolean windowInfoPending = false;
    public boolean systemSettingRequested = false;
    /**
     * True after the permission snapshot in authorizeSetting has been handed out; the focus
     * listener compares only while this is set.
     */
    public boolean authorizeSettingPending = false;
    public String authorizeSetting;
    public SystemSettingsReceiver settingsReceiver;
    /**
     * Cached results of the last _getSystemSetting call; they read as disabled and portrait until
     * the first call.
     */
    public boolean locationEnabled = false;
    public boolean wifiEnabled = false;
    public String deviceOrientation = "portrait";
    /**
     * Non-null exactly while a listener is registered on the game layout, which keeps
     * addFocusListener from registering twice.
     */
    public OnWindowFocusChangeListener windowFocusListener;

    public BaseSystemInfo(GameSystemJNI gameSystemJNI, SUDRuntimeRelativeLayout relativeLayout) {
        this.gameSystem = gameSystemJNI;
        this.gameLayout = relativeLayout;
        // The listener receives both this object and the game system, and it is registered once
        // per instance, at construction.
        gameSystemJNI.addGameStateChangeListener(new BaseStateListener(this, gameSystemJNI));
    }

    /**
     * Derives the ABI the app's native libraries were installed for from the library directory
     * path, not from the device. The order of tests matters because "arm" is a substring of
     * "arm64" and "x86" of "x86_64", so a path ending in lib/arm64 gives arm64-v8a rather than
     * armeabi-v7a. When nothing matches, the first supported device ABI is used, then the legacy
     * CPU_ABI value.
     */
    public static String getAbi(Context context) {
        String libraryDir = context.getApplicationInfo().nativeLibraryDir;
        if (libraryDir.contains("arm64")) {
            return "arm64-v8a";
        }
        if (libraryDir.contains("arm")) {
            return "armeabi-v7a";
        }
        if (libraryDir.contains("x86_64")) {
            return "x86_64";
        }
        if (libraryDir.contains("x86")) {
            return "x86";
        }
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        if (supportedAbis.length > 0) {
            return supportedAbis[0];
        }
        return android.os.Build.CPU_ABI;
    }

    /**
     * Scans /proc/cpuinfo for the first line starting with "Hardware" and returns the trimmed text
     * after its separator. A matching line without a separator is skipped and scanning continues.
     * A read failure is swallowed and leads to the same fallbacks as a file with no such line.
     */
    public static String getCpuHardware() {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            while (true) {
                String line = bufferedReader.readLine();
                if (line != null) {
                    if (line.startsWith("Hardware")) {
                        int separator = line.indexOf(58);
                        if (separator >= 0) {
                            bufferedReader.close();
                            return line.substring(separator + 1).trim();
                        }
                    }
                } else {
                    bufferedReader.close();
                    break;
                }
            }
        } catch (Exception unused) {
        }
        // From API 31 the SoC model is preferred unless it is null, empty or "unknown" in any
        // letter case; otherwise Build.HARDWARE is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            String socModel = android.os.Build.SOC_MODEL;
            if (socModel != null && !socModel.isEmpty() && !"unknown".equalsIgnoreCase(socModel)) {
                return socModel;
            }
        }
        return android.os.Build.HARDWARE;
    }

    /**
     * Works in three API tiers. Below 19, location counts as on when the allowed-providers string
     * is non-empty. From 19 to 27 it counts as on when the location mode is non-zero, and a
     * missing setting is reported and treated as off. From 28 the LocationManager answers
     * directly.
     */
    public static boolean isLocationEnabled(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            return !TextUtils.isEmpty(Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed"));
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            try {
                return Settings.Secure.getInt(context.getContentResolver(), "location_mode") != 0;
            } catch (Settings.SettingNotFoundException e) {
                ErrorLogger.logError("rt_base_system_java", e.getMessage(), e);
                return false;
            }
        } else {
            return ((LocationManager) context.getSystemService("location")).isLocationEnabled();
        }
    }

    /**
     * Detaches the instance's focus listener and nulls the field so addFocusListener can register
     * a fresh one later; with no listener registered it does nothing.
     */
    public static void removeFocusListener(BaseSystemInfo baseSystemInfo) {
        if (baseSystemInfo.windowFocusListener != null) {
            baseSystemInfo.gameLayout.getViewTreeObserver().removeOnWindowFocusChangeListener(baseSystemInfo.windowFocusListener);
            baseSystemInfo.windowFocusListener = null;
        }
    }

    /**
     * Returns cutout insets in raw pixels as a Rect whose four fields are inset widths per edge,
     * not coordinates. Any missing piece (class loader, view, insets, cutout, window manager or
     * display) is logged where checked and leaves the insets at zero.
     */
    public static Rect getSafeArea(Context context, SUDRuntimeRelativeLayout gameView, int viewWidth, int viewHeight) {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        ClassLoader classLoader = context.getClassLoader();
        if (classLoader == null) {
            return new Rect(left, top, right, bottom);
        }
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        // From API 28 the insets come straight from the view's display cutout, so the
        // rotation-based placement below applies only on older releases.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            if (gameView == null) {
                SUDRuntimeLogJNI.Log(4, "rt_base_system_java", "game view is null");
                Log.w("rt_base_system_java", "game view is null");
            } else {
                WindowInsets rootWindowInsets = gameView.getRootWindowInsets();
                if (rootWindowInsets == null) {
                    SUDRuntimeLogJNI.Log(4, "rt_base_system_java", "rootWindowInsets is null");
                    Log.w("rt_base_system_java", "rootWindowInsets is null");
                } else {
                    DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                    if (displayCutout == null) {
                        SUDRuntimeLogJNI.Log(4, "rt_base_system_java", "displayCutout is null");
                        Log.w("rt_base_system_java", "displayCutout is null");
                    } else {
                        left = displayCutout.getSafeInsetLeft();
                        right = displayCutout.getSafeInsetRight();
                        top = displayCutout.getSafeInsetTop();
                        bottom = displayCutout.getSafeInsetBottom();
                    }
                }
            }
        } else {
            // Vendor specific notch detection; -1 marks a notch of unknown size
            int notchHeight = 0;
            String manufacturer = android.os.Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                    // The first manufacturer branch asks a vendor utility, via reflection, whether
                    // a notch exists and then reads its size array, taking index 1 as the height.
                    // If the size call fails, the height stays -1.
                    boolean hasNotch = false;
                    try {
                        Class<?> notchUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                        Boolean notchResult = (Boolean) notchUtil.getMethod("hasNotchInScreen", null).invoke(notchUtil, null);
                        hasNotch = notchResult != null && notchResult;
                    } catch (Exception unused) {
                    }
                    if (hasNotch) {
                        notchHeight = -1;
                        try {
                            Class<?> notchUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
                            int[] notchSize = (int[]) notchUtil.getMethod("getNotchSize", null).invoke(notchUtil, null);
                            if (notchSize != null) {
                                notchHeight = notchSize[1];
                            }
                        } catch (Exception unused) {
                        }
                    }
                } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                    // This branch reads a system property flag, where only the value 1 counts. The
                    // status bar height resource then becomes the notch height, or -1 when that
                    // resource is missing.
                    int notchFlag = 0;
                    try {
                        Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                        Integer notchProperty = (Integer) systemProperties.getMethod("getInt", String.class, Integer.TYPE).invoke(systemProperties, "ro.miui.notch", 0);
                        if (notchProperty != null) {
                            notchFlag = notchProperty;
                        }
                    } catch (Exception unused) {
                    }
                    if (notchFlag == 1) {
                        int statusBarHeightId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
                        if (statusBarHeightId > 0) {
                            notchHeight = Resources.getSystem().getDimensionPixelSize(statusBarHeightId);
                        } else {
                            notchHeight = -1;
                        }
                    }
                } else if (manufacturer.equalsIgnoreCase("oppo")) {
                    // Feature-flag branches use fixed sizes. Here the presence of a system feature
                    // gives 80 pixels, and otherwise 0.
                    notchHeight = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism") ? 80 : 0;
                } else if (manufacturer.equalsIgnoreCase("vivo")) {
                    boolean supported = false;
                    try {
                        Class<?> ftFeature = Class.forName("android.util.FtFeature");
                        Boolean featureResult = (Boolean) ftFeature.getMethod("isFeatureSupport", Integer.TYPE).invoke(ftFeature, 32);
                        supported = featureResult != null && featureResult;
                    } catch (Exception unused) {
                    }
                    if (supported) {
                        // Scales 27 by display density and rounds to nearest; for example, density
                        // 3.0 gives 81.5, which is cast to 81.
                        notchHeight = (int) ((Resources.getSystem().getDisplayMetrics().density * 27.0f) + 0.5f);
                    }
                }
                // Any nonzero notchHeight, including -1, goes on to the rotation-based placement.
                if (notchHeight != 0) {
                    if (windowManager == null) {
                        SUDRuntimeLogJNI.Log(5, "rt_base_system_java", "WindowManager no service, get safe area error");
                        Log.e("rt_base_system_java", "WindowManager no service, get safe area error");
                    } else {
                        Display defaultDisplay = windowManager.getDefaultDisplay();
                        if (gameView == null) {
                            SUDRuntimeLogJNI.Log(4, "rt_base_system_java", "game view holder is null");
                            Log.w("rt_base_system_java", "game view holder is null");
                        } else if (defaultDisplay == null) {
                            SUDRuntimeLogJNI.Log(5, "rt_base_system_java", "getDefaultDisplay fail, get safe area error");
                            Log.e("rt_base_system_java", "getDefaultDisplay fail, get safe area error");
                        } else {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            defaultDisplay.getRealMetrics(displayMetrics);
                            int screenWidthPx = displayMetrics.widthPixels;
                            int screenHeightPx = displayMetrics.heightPixels;
                            int[] location = new int[2];
                            gameView.getLocationOnScreen(location);
                            int viewX = location[0];
                            int viewY = location[1];
                            // The notch side depends on the current rotation
                            switch (defaultDisplay.getRotation()) {
                                case Surface.ROTATION_0:
                                    if (viewY < notchHeight) {
                                        top = notchHeight - viewY;
                                    }
                                    break;
                                case Surface.ROTATION_90:
                                    if (viewX < notchHeight) {
                                        left = notchHeight - viewX;
                                    }
                                    break;
                                case Surface.ROTATION_180:
                                    // Rotations 2 and 3 measure from the far edge using the real
                                    // screen size and the passed view size; for example, screen
                                    // height 2340, notch 80 and a view from 0 with height 2340
                                    // give bottom 80.
                                    if (viewY + viewHeight > screenHeightPx - notchHeight) {
                                        bottom = (viewY + viewHeight) - (screenHeightPx - notchHeight);
                                    }
                                    break;
                                case Surface.ROTATION_270:
                                    if (viewX + viewWidth > screenWidthPx - notchHeight) {
                                        right = (viewX + viewWidth) - (screenWidthPx - notchHeight);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
        return new Rect(left, top, right, bottom);
    }

    /**
     * Registers at most one focus listener on the game layout, because the null check returns
     * early while one is attached.
     */
    public final void addFocusListener() {
        if (this.windowFocusListener != null) {
            return;
        }
        this.windowFocusListener = new OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                // Only a focus gain while a snapshot is outstanding triggers a fresh permission
                // read, and a difference from the snapshot clears the flag and notifies native
                // once. The snapshot is not refreshed here, so no further comparison happens until
                // _getAppAuthorizeSetting runs again.
                if (hasFocus && BaseSystemInfo.this.authorizeSettingPending) {
                    String permissionStatus = BaseSystemInfo.this.getPermissionStatus();
                    if (permissionStatus != null && !permissionStatus.equals(BaseSystemInfo.this.authorizeSetting)) {
                        BaseSystemInfo.this.authorizeSettingPending = false;
                        SUDRuntimeBaseSystemJNI.nativeNotifyAppAuthorizeSettingChanged(BaseSystemInfo.this.gameSystem.getJNIPtr());
                    }
                }
            }
        };
        this.gameLayout.getViewTreeObserver().addOnWindowFocusChangeListener(this.windowFocusListener);
    }

    /**
     * Builds a three-key JSON with camera, fine location and microphone status. Below API 23 all
     * three count as authorized unconditionally; otherwise a checkSelfPermission result of 0
     * (granted) means authorized. The focus listener compares these strings, so both the snapshot
     * and the fresh read must come from this method.
     */
    public final String getPermissionStatus() {
        Context context = this.gameSystem.context;
        JSONObject json = new JSONObject();
        try {
            json.put("cameraAuthorized", (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) ? "authorized" : "denied");
            json.put("locationAuthorized", (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) ? "authorized" : "denied");
            json.put("microphoneAuthorized", (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) ? "authorized" : "denied");
            return json.toString();
        } catch (JSONException e) {
            ErrorLogger.logError("rt_base_system_java", e.getMessage(), e);
            return "{}";
        }
    }

    /**
     * Converts pixel measurements into units of pixelRatio by integer division, so pixelRatio must
     * be positive and zero throws ArithmeticException. For example, a 1080×2340 screen with ratio
     * 3 reports 360×780. Every call arms windowInfoPending.
     */
    public final String getWindowInfoJson(int pixelRatio) {
        JSONObject safeAreaJson;
        this.windowInfoPending = true;
        Context context = this.gameSystem.context;
        int viewWidth = this.windowWidth;
        int viewHeight = this.windowHeight;
        // The size from setWindowSize wins; if either of its components is zero or negative, both
        // fall back to the layout's current size.
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = this.gameLayout.getWidth();
            viewHeight = this.gameLayout.getHeight();
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenWidthPx = displayMetrics.widthPixels;
        int screenHeightPx = displayMetrics.heightPixels;
        int screenW = screenWidthPx / pixelRatio;
        int screenH = screenHeightPx / pixelRatio;
        int windowW = viewWidth / pixelRatio;
        int windowH = viewHeight / pixelRatio;
        int[] location = new int[2];
        this.gameLayout.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        int offsetX = viewX / pixelRatio;
        int offsetY = viewY / pixelRatio;
        // Cutout insets apply only when the layout exactly covers the screen from the origin. Any
        // other placement reports the whole window as safe, with left and top at 0 and right and
        // bottom equal to the window size.
        if (viewWidth != screenWidthPx || viewHeight != screenHeightPx || viewX != 0 || viewY != 0) {
            try {
                JSONObject plainArea = new JSONObject();
                plainArea.put("left", 0);
                plainArea.put("top", 0);
                plainArea.put("right", windowW);
                plainArea.put("bottom", windowH);
                plainArea.put("width", windowW);
                plainArea.put("height", windowH);
                safeAreaJson = plainArea;
            } catch (JSONException e) {
                ErrorLogger.logError("rt_base_system_java", e.getMessage(), e);
                return "{}";
            }
        } else {
            try {
                Rect safeArea = getSafeArea(context, this.gameLayout, viewWidth, viewHeight);
                safeArea.left /= pixelRatio;
                safeArea.right /= pixelRatio;
                safeArea.top /= pixelRatio;
                safeArea.bottom /= pixelRatio;
                int insetLeft = safeArea.left;
                int insetTop = safeArea.top;
                int insetRight = safeArea.right;
                int insetBottom = safeArea.bottom;
                // Insets become window-relative edges by subtracting the gap between screen and
                // window on each side, with a floor of 0. For example, with ratio 3 a 90-pixel top
                // inset becomes 30 and offsetY 0 gives safeTop 30; with windowH 780 and a bottom
                // gap of 0, bottom stays 780 and height becomes 750.
                int safeLeft = insetLeft < offsetX ? 0 : insetLeft - offsetX;
                int safeTop = insetTop < offsetY ? 0 : insetTop - offsetY;
                int rightGap = (screenW - offsetX) - windowW;
                int safeRight = insetRight < rightGap ? 0 : insetRight - rightGap;
                int bottomGap = (screenH - offsetY) - windowH;
                int safeBottom = insetBottom < bottomGap ? 0 : insetBottom - bottomGap;
                safeAreaJson = new JSONObject();
                safeAreaJson.put("left", safeLeft);
                safeAreaJson.put("top", safeTop);
                // right and bottom are coordinates of the safe rectangle's far edges, while width
                // and height are its extents.
                safeAreaJson.put("right", windowW - safeRight);
                safeAreaJson.put("bottom", windowH - safeBottom);
                safeAreaJson.put("width", (windowW - safeRight) - safeLeft);
                safeAreaJson.put("height", (windowH - safeBottom) - safeTop);
            } catch (JSONException e) {
                ErrorLogger.logError("rt_base_system_java", e.getMessage(), e);
                return "{}";
            }
        }
        try {
            JSONObject windowInfo = new JSONObject();
            windowInfo.put("pixelRatio", pixelRatio);
            windowInfo.put("screenWidth", screenW);
            windowInfo.put("screenHeight", screenH);
            windowInfo.put("windowWidth", windowW);
            windowInfo.put("windowHeight", windowH);
            // The status bar height is divided by pixelRatio like the other sizes; screenTop is
            // the layout's vertical offset, already divided.
            windowInfo.put("statusBarHeight", context.getResources().getDimensionPixelSize(context.getResources().getIdentifier("status_bar_height", "dimen", "android")) / pixelRatio);
            windowInfo.put("safeArea", safeAreaJson);
            windowInfo.put("screenTop", offsetY);
            return windowInfo.toString();
        } catch (JSONException e) {
            ErrorLogger.logError("rt_base_system_java", e.getMessage(), e);
            return "{}";
        }
    }

    /**
     * Only a real size change updates the stored size, and it notifies native only if window info
     * was read since the last notification, then disarms the flag. For example, a read followed by
     * a resize to 800×600 notifies, while a second resize before another read stays silent.
     */
    public final void setWindowSize(int width, int height) {
        if (this.windowWidth != width || this.windowHeight != height) {
            this.windowWidth = width;
            this.windowHeight = height;
            if (this.windowInfoPending) {
                this.windowInfoPending = false;
                nativeNotifyWindowInfoChanged(this.gameSystem.getJNIPtr());
            }
        }
    }

    @Override
    public final String _getAppAuthorizeSetting() {
        // Arms the focus comparison and stores the snapshot that later focus gains are compared
        // against.
        this.authorizeSettingPending = true;
        String permissionStatus = getPermissionStatus();
        this.authorizeSetting = permissionStatus;
        return permissionStatus;
    }

    @Override
    public final String _getDeviceInfo() {
        Context context = this.gameSystem.context;
        JSONObject json = new JSONObject();
        try {
            // abi is the app's installed library ABI and deviceAbi is the device's primary
            // supported ABI, so they differ when a 32-bit build runs on a 64-bit device.
            json.put("abi", getAbi(context));
            String[] supportedAbis = Build.SUPPORTED_ABIS;
            json.put("deviceAbi", supportedAbis.length > 0 ? supportedAbis[0] : android.os.Build.CPU_ABI);
            json.put("brand", android.os.Build.BRAND);
            json.put("model", android.os.Build.MODEL);
            json.put("system", "Android " + android.os.Build.VERSION.RELEASE);
            json.put("platform", "android");
            json.put("cpuType", getCpuHardware());
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Total RAM in MiB by integer division; for example, 8,589,934,592 bytes divided by
            // 1,048,576 gives 8192.
            json.put("memorySize", memoryInfo.totalMem / 1048576L);
            return json.toString();
        } catch (JSONException e) {
            ErrorLogger.logError("rt_base_system_java", e.getMessage(), e);
            return "{}";
        }
    }

    @Override
    public final String _getSystemSetting() {
        // Marks settings as requested, then caches the computed values in the public fields.
        this.systemSettingRequested = true;
        Context context = this.gameSystem.context;
        JSONObject json = new JSONObject();
        try {
            boolean isLocationEnabled = isLocationEnabled(context);
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService("wifi");
            boolean isWifiEnabled = wifiManager != null ? wifiManager.isWifiEnabled() : false;
            int orientation = context.getResources().getConfiguration().orientation;
            // Configuration orientation 1 maps to portrait, 2 to landscape and anything else to
            // undefined. A missing Wi-Fi service counts as disabled.
            String orientationName = orientation != Configuration.ORIENTATION_PORTRAIT ? orientation != Configuration.ORIENTATION_LANDSCAPE ? "undefined" : "landscape" : "portrait";
            this.locationEnabled = isLocationEnabled;
            this.wifiEnabled = isWifiEnabled;
            this.deviceOrientation = orientationName;
            json.put("locationEnabled", isLocationEnabled);
            json.put("wifiEnabled", isWifiEnabled);
            json.put("deviceOrientation", orientationName);
            return json.toString();
        } catch (Exception e) {
            ErrorLogger.logError("rt_base_system_java", e.getMessage(), e);
            return "{}";
        }
    }

    @Override
    public final String _getWindowInfo(final int pixelRatio) {
        // On the main thread the JSON is built directly, since waiting there would deadlock
        // because the posted task could never run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return getWindowInfoJson(pixelRatio);
        }
        // Window metrics are read on the main thread; wait for the result
        final String[] result = new String[1];
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = BaseSystemInfo.this.getWindowInfoJson(pixelRatio);
                } finally {
                    countDownLatch.countDown();
                }
            }
        });
        try {
            // Blocks with no timeout, and an interrupt is logged and returns null rather than
            // "{}".
            countDownLatch.await();
            return result[0];
        } catch (InterruptedException unused) {
            SUDRuntimeLogJNI.Log(5, "rt_base_system_java", "getWindowInfo interrupted");
            Log.e("rt_base_system_java", "getWindowInfo interrupted");
            return null;
        }
    }

    /**
     * Fires a pending window-info notification without a size change and consumes the flag, so a
     * later setWindowSize will not repeat it until window info is read again.
     */
    public final void notifyWindowInfoIfPending() {
        if (this.windowInfoPending) {
            this.windowInfoPending = false;
            nativeNotifyWindowInfoChanged(this.gameSystem.getJNIPtr());
        }
    }
}
