/*
 * Notifies native code that a request started, passing only its request id to nativeOnRequestStart
 * when this Runnable runs.
 */
package global.runtime;

public final class NativeRequestStartTask implements Runnable {
    public final HttpRequestRunnable request;

    public NativeRequestStartTask(HttpRequestRunnable request) {
        this.request = request;
    }

    @Override
    public final void run() {
        this.request.owner.nativeOnRequestStart(this.request.requestId);
    }
}
