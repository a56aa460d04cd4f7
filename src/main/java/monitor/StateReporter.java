/*
 * Watches the state changes of a wrapped game handle, ahead of the host's state listener.
 */
package monitor;

public interface StateReporter {
    void onStateChanged(int fromState, int toState);

    void onFailure(int what, int arg1, Throwable error);
}
