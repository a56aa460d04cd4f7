package app.runtime.util;

public interface AppStateListener {
    /**
     * @param state 3 when the app has come back to the foreground
     */
    void onStateChanged(int state);
}
