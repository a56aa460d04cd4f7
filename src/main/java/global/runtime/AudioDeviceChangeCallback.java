/*
 * On any audio device being added or removed, rebuilds the audio config buffer from the owner's
 * AudioManager and passes it to the config listener. The device arrays themselves are not used.
 */
package global.runtime;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

public final class AudioDeviceChangeCallback extends AudioDeviceCallback {
    public final AudioDeviceMonitor owner;


    public AudioDeviceChangeCallback(AudioDeviceMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        super.onAudioDevicesAdded(addedDevices);
        AudioDeviceMonitor owner = this.owner;
        // With no config listener set, device changes are ignored.
        if (owner.mediaContext != null) {
            owner.mediaContext.mainThreadUpdateAudioConfig(AudioDeviceMonitor.createAudioConfigBuffer(owner.audioManager));
        }
    }

    @Override
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        super.onAudioDevicesRemoved(removedDevices);
        AudioDeviceMonitor owner = this.owner;
        // Removal is handled the same way as addition: the buffer reflects the current full device
        // set, not the change.
        if (owner.mediaContext != null) {
            owner.mediaContext.mainThreadUpdateAudioConfig(AudioDeviceMonitor.createAudioConfigBuffer(owner.audioManager));
        }
    }
}
