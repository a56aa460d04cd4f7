/*
 * Delivers one HTTP failure on the handler thread: it drops the request from the module's
 * futures and requests maps, calls drainQueue on the module, then notifies native code with
 * the status code, message and a converted failure code.
 */
package global.runtime;

public final class ResponseFailureRunnable implements Runnable {
    public final HttpRequestRunnable request;
    public final int code;
    public final String message;
    public final int failureType;

    public ResponseFailureRunnable(HttpRequestRunnable request, int httpCode, String errMsg, int failureType) {
        this.request = request;
        this.code = httpCode;
        this.message = errMsg;
        this.failureType = failureType;
    }

    @Override
    public final void run() {
        this.request.owner.pool.futures.remove(Long.valueOf(this.request.requestId));
        this.request.owner.pool.requests.remove(Long.valueOf(this.request.requestId));
        HttpClientModule.drainQueue(this.request.owner);
        // Maps the internal failure type to the code expected by the native side.
        int failureCode = 0;
        // For example a socket timeout, reported as type 3, arrives natively as 1, and an abort,
        // type 4, arrives as 2.
        switch (this.failureType) {
            case 1:
                failureCode = -1;
                break;
            case 2:
                failureCode = 0;
                break;
            case 3:
                failureCode = 1;
                break;
            case 4:
                failureCode = 2;
                break;
            default:
                throw null;
        }
        this.request.owner.nativeOnResponseFailure(this.request.requestId, this.code, this.message, failureCode);
    }
}
