/*
 * Links a native media context to audio device monitoring. _registerAudioDeviceCallback attaches
 * this object to AudioDeviceMonitor and returns its buffer, and main-thread audio config updates
 * are forwarded to native code with the stored context pointer. _unregisterAudioDeviceCallback
 * detaches it.
 */
package global.runtime;

import java.nio.ByteBuffer;

public class ModuleMediaContextJNI implements AudioConfigReceiver {
    public ModuleMediaContextJNI(long nativeContext, GameSystemJNI systemJNI) {
        this.nativeContext = nativeContext;
        audioDeviceHelper = new AudioDeviceMonitor(systemJNI);
    }

    public final long nativeContext;
    public final AudioDeviceMonitor audioDeviceHelper;
    public static native void NativeInit();

    private native void nativeMainThreadUpdateAudioConfig(long nativeContext, ByteBuffer buffer);

    @Override
    public void mainThreadUpdateAudioConfig(ByteBuffer buffer) {
        nativeMainThreadUpdateAudioConfig(nativeContext, buffer);
    }

    private ByteBuffer _registerAudioDeviceCallback() {
        return audioDeviceHelper.attach(this);
    }

    private void _unregisterAudioDeviceCallback() {
        audioDeviceHelper.detach();
    }

    static {
        // Loading this class initialises natives through ModuleMediaExtractorJNI, which also loads
        // that class.
        ModuleMediaExtractorJNI.NativeInit();
    }
}
