/* Stand-in for the GI host framework (not available here): the answer to handleDownloadResult. */
package packagecallback;

import packagedownload.ExtendInfo;

public interface ExtendResultCallback {
    void onSuccess(String path, ExtendInfo info);

    void onFailure(int code, String message, ExtendInfo info);
}
