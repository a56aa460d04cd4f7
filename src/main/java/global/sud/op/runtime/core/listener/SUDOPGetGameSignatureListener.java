package global.sud.op.runtime.core.listener;

public interface SUDOPGetGameSignatureListener {
    /**
     * @param signature the JSON text that SUDOP.startGameBySignature takes
     */
    void onSuccess(String signature);

    void onFailure(int code, String message);
}
