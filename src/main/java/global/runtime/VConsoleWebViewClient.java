/*
 * When the console page finishes loading, marks the console ready and flushes a message that
 * arrived earlier, if one is pending.
 */
package global.runtime;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class VConsoleWebViewClient extends WebViewClient {
    public final VConsoleView console;

    public VConsoleWebViewClient(VConsoleView console) {
        this.console = console;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        console.ready = true;
        if (console.messagesPending) {
            console.onVConsoleMessage();
        }
    }
}
