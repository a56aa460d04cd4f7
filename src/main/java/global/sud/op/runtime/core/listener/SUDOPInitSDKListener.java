/*
 * Reports SDK initialisation success, or its failure code and message.
 */
package global.sud.op.runtime.core.listener;

public interface SUDOPInitSDKListener {
    void onSuccess();

    void onFailure(int code, String message);
}
