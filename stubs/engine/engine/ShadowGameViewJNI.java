/*
 * Engine stand-in for global.runtime.GameViewJNI: the game view's native object, which receives
 * surfaces, sizes, touches and the render-callback switch.
 */
package engine;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadowed method only passes its name and arguments to EngineRecord.record and then returns.
 * nativeConstruct returns whatever EngineRecord.pointer() gives as the view's handle. No surface,
 * size, touch data or render-callback flag is acted on here.
 */
@Implements(className = "global.runtime.GameViewJNI", isInAndroidSdk = false)
public class ShadowGameViewJNI {

    @Implementation
    protected long nativeConstruct(long systemJNIPtr) {
        EngineRecord.record("GameViewJNI.nativeConstruct", systemJNIPtr);
        return EngineRecord.pointer();
    }

    @Implementation
    protected static void nativeDestruct(long nativePtr) {
        EngineRecord.record("GameViewJNI.nativeDestruct", nativePtr);
    }

    @Implementation
    protected void nativeCreate(long nativePtr) {
        EngineRecord.record("GameViewJNI.nativeCreate", nativePtr);
    }

    @Implementation
    protected void nativeDestroy(long nativePtr) {
        EngineRecord.record("GameViewJNI.nativeDestroy", nativePtr);
    }

    @Implementation
    protected static void NativePostTouchEvent(long ptr, int actionMasked, int pointerCount, int[] pointerIds, float[] pressedXYS, int[] actionPointerIds) {
        EngineRecord.record("NativePostTouchEvent", ptr, actionMasked, pointerCount, pointerIds, pressedXYS, actionPointerIds);
    }

    @Implementation
    protected void nativeSurfaceCreated(long nativePtr, Surface surface, int width, int height) {
        EngineRecord.record("nativeSurfaceCreated", nativePtr, surface, width, height);
    }

    @Implementation
    protected void nativeSurfaceChange(long nativePtr, Surface surface, int format, int width, int height) {
        EngineRecord.record("nativeSurfaceChange", nativePtr, surface, format, width, height);
    }

    @Implementation
    protected void nativeSurfaceDestroy(long nativePtr) {
        EngineRecord.record("nativeSurfaceDestroy", nativePtr);
    }

    @Implementation
    protected void nativeRegisterRenderCallback(long nativePtr, boolean registered) {
        EngineRecord.record("nativeRegisterRenderCallback", nativePtr, registered);
    }

    @Implementation
    protected void nativeInitSize(long nativePtr, int width, int height) {
        EngineRecord.record("nativeInitSize", nativePtr, width, height);
    }
}
