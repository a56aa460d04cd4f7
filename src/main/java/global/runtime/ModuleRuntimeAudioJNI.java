/*
 * Holds an empty static NativeInit and a no-argument constructor; neither does any work.
 */
package global.runtime;

final class ModuleRuntimeAudioJNI {

    public ModuleRuntimeAudioJNI() {
    }

    public static void NativeInit() {
    }

}
