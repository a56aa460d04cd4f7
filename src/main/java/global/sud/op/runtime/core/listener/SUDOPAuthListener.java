/*
 * Tells the host whether an auth call succeeded, or why not.
 */
package global.sud.op.runtime.core.listener;

public interface SUDOPAuthListener {
    void onSuccess();

    void onFailure(int code, String message);
}
