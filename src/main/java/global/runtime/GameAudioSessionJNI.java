/*
 * Holds native hooks for an audio session bound to a native pointer. NativeInit runs at class
 * load, and subclasses receive option changes through _onSetAudioOptions as a speakerOn flag and a
 * mixWithOther flag.
 */
package global.runtime;

abstract class GameAudioSessionJNI {

    public native void nativeCreate(long nativePointer);
    public native void nativeDestroy(long nativePointer);
    public native void nativeComplete(long nativePointer, boolean success, String err);
    public native void nativeSetAudioSessionStartOptions(long nativePointer, String[] options);
    public native void nativeSetVolumeFactor(long nativePointer, float volumeFactor);

    abstract public void _onSetAudioOptions(boolean speakerOn, boolean mixWithOther);

    private static native void NativeInit();
    static {
        NativeInit();
    }
}
