/*
 * Result callback of one RuntimeHttpService request; RuntimeHttpService calls it on the UI thread.
 */
package w;

public interface SdkCallback {
    void onSuccess(Object result);

    void onFailure(int code, String message);
}
