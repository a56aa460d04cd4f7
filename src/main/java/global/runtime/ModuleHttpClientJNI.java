/*
 * Abstract HTTP bridge. A subclass performs _send and _abort, and progress flows back to native
 * code through request start, response headers, body chunks, failure and completion calls.
 * _GetInstance hands out one shared HttpClientModule.
 */
package global.runtime;

import java.lang.ref.WeakReference;

abstract class ModuleHttpClientJNI {
    public abstract void _send(Object handle, long nativePtr, String url, String method, long contentLength,
                               String[] headers, byte[] body);

    public abstract void _abort(long nativePtr);

    public native void nativeOnRequestStart(long nativePtr);

    public native void nativeOnResponseStart(long nativePtr, String protocol, int statusCode, String statusMsg, String[] headers);

    public native void nativeOnResponseProgress(long nativePtr, long bytesRead, long totalBytes, byte[] data, long position);

    public native void nativeOnResponseFailure(long nativePtr, int errorCode, String errorMsg, int requestStatus);

    public native void nativeOnResponseContent(long nativePtr);

    // 原生初始化方法
    public native static void NativeInit();

    /**
     * Locking on HttpClientModule's class makes concurrent callers get the same instance. Because it
     * is held weakly, a new client is created only after the previous one has been collected.
     */
    private static ModuleHttpClientJNI _GetInstance() {
        Class<HttpClientModule> lock = HttpClientModule.class;
        HttpClientModule httpClient;
        HttpClientModule result;
        synchronized (lock) {
            httpClient = (HttpClientModule) HttpClientModule.currentInstance.get();
            if (httpClient != null) {
                result = httpClient;
            } else {
                result = httpClient = new HttpClientModule();
                HttpClientModule.currentInstance = new WeakReference(httpClient);
            }
        }
        return result;
    }

    public ModuleHttpClientJNI() {
    }
}
