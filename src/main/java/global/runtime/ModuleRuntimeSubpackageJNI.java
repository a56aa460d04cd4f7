/*
 * Abstract bridge for loading subpackages. Subclasses start a load from a game_id and a url. They
 * report byte progress, success with a resource path, or failure with a message back to native
 * code, each tagged with the game_id.
 */
package global.runtime;

abstract class ModuleRuntimeSubpackageJNI
{

    public abstract void _loadSubpackage(String name, String root);

    static
    {
        NativeInit();
    }

    public ModuleRuntimeSubpackageJNI()
    {
    }

    public native void nativeOnLoadSubpackageSuccess(long nativePtr, String game_id, String url, String resoucePath);

    public native void nativeOnLoadSubpackageFailure(long nativePtr, String game_id, String content);

    public native void nativeOnLoadSubpackageProgress(long nativePtr, String game_id, long totalBytesWritten, long totalBytesExpectedToWrite);

    public native void nativeCreate(long nativePtr);

    public native void nativeDestroy(long nativePtr);

    public static native void NativeInit();

}
