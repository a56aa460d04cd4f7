/*
 * Notifies native code that a request started, passing only its request id to nativeOnRequestStart
 * when this Runnable runs.
 */
package global.runtime;

public final class NativeRequestStartTask implements Runnable {
    public final HttpRequest request;

    public NativeRequestStartTask(HttpRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        NetworkModule networkModule = this.request.networkHost;
        long requestId = this.request.requestId;
        networkModule.nativeOnRequestStart(requestId);
    }
}
