/*
 * Callbacks the reflectively created vConsole view implements so the debug overlay can drive it.
 */
package global.runtime;

public interface VConsoleListener {
    void onUnregisterListener();

    void onVConsoleShow();

    void onVConsoleHide();

    void onVConsoleMessage();
}
