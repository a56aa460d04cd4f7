/*
 * Reports SDK uninitialisation success, or its failure code and message.
 */
package global.sud.op.runtime.core.listener;

public interface SUDOPUninitSDKListener {
    void onSuccess();

    void onFailure(int code, String message);
}
