/*
 * Captures a response's start data so the native response-start notification runs later on
 * whichever thread executes this Runnable. The fields are passed unchanged, together with the
 * request id, to nativeOnResponseStart.
 */
package global.runtime;

public final class NativeResponseStartTask implements Runnable {
    public final int code;
    public final String name;
    public final HttpRequestRunnable request;
    public final String[] args;
    public final String value;

    public NativeResponseStartTask(HttpRequestRunnable request, String name, int code, String value, String[] args) {
        this.request = request;
        this.name = name;
        this.code = code;
        this.value = value;
        this.args = args;
    }

    @Override
    public final void run() {
        HttpRequestRunnable httpRequest = this.request;
        HttpClientModule httpClient = httpRequest.owner;
        long requestId = httpRequest.requestId;
        httpClient.nativeOnResponseStart(requestId, this.name, this.code, this.value, this.args);
    }
}
