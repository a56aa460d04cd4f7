/*
 * Declares the native lifecycle calls and the static change notifiers, which pass a game system
 * pointer to the runtime, plus abstract string queries that subclasses answer for it.
 */
package global.runtime.base;

/*
 * Native bridge for the base system: lifecycle hooks, change
 * notifications to the native runtime, and the queries that
 * subclasses answer.
 */
abstract class SUDRuntimeBaseSystemJNI {

    // Initialize the native side once when the class loads.
    static {
        // Runs when the class initializes, before any instance exists, so the native library must
        // already be loaded or initialization fails with UnsatisfiedLinkError.
        NativeInit();
    }

    public SUDRuntimeBaseSystemJNI() {}

    // Initialization methods
    public native void nativeCreate(long gameSystem);
    public native void nativeDestroy(long gameSystem);

    // Functions provided by appropriate binding to query settings
    public abstract String _getWindowInfo(int type);
    public abstract String _getDeviceInfo();
    public abstract String _getSystemSetting();
    public abstract String _getAppAuthorizeSetting();

    // Initialization functions for native JNI
    public static native void NativeInit();

    // Functions whose native implementation is used to signal changes
    public static native void nativeNotifySystemSettingChanged(long gameSystem);
    public static native void nativeNotifyAppAuthorizeSettingChanged(long gameSystem);
    public static native void nativeNotifyWindowInfoChanged(long gameSystem);

}
