/*
 * Entry point for vibration. _Vibrate posts a VibrateCallbackTask carrying the callback id to the main
 * thread. Completion goes back to native code through nativeVibrateCallComplete with a callback
 * id.
 */
package global.runtime;

import android.os.Handler;
import android.os.Looper;

final class ModuleRuntimeVibrateJNI
{

    public ModuleRuntimeVibrateJNI()
    {
    }

    static native void nativeVibrateCallComplete(long nativePtr, boolean result, long callbackId);

    public static native void NativeInit();

    private static void _Vibrate(GameSystemJNI gameSystem, long callbackId)
    {
        new Handler(Looper.getMainLooper()).post(new VibrateCallbackTask(gameSystem, callbackId));
    }
}
