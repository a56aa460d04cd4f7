/*
 * Groups the objects used to react to phone state and audio focus, together with an app-level
 * event bridge. The constructor attaches a PhoneStateListener, which registers and unregisters the
 * receiver as the game state changes.
 */
package global.runtime;

public final class PhoneStateModule {
    
    public final AudioFocusHandler focusHandler;
    public final PhoneStateRef phoneStateRef;
    public final AudioInterruptionReceiver phoneStateReceiver =
        new AudioInterruptionReceiver(this);
    public final ModuleRuntimeAppLevelEventJNI appLevelEvent;
    
    public boolean enabled = true;
    public boolean audioInterrupted = false;
    public boolean ready = false;
    public boolean receiverRegistered = false;
    public int lastState = 0;

    public PhoneStateModule(GameSystemJNI jni) {
        phoneStateRef = new PhoneStateRef(this);
        focusHandler = new AudioFocusHandler(this);
        appLevelEvent = new ModuleRuntimeAppLevelEventJNI(jni);
        appLevelEvent.gameSystem.addGameStateChangeListener(new PhoneStateListener(this));
    }
}
