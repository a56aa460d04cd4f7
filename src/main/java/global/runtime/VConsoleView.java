package global.runtime;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

class VConsoleView implements VConsoleListener {
    /**
     * Default display height in pixels, used as the off-screen offset when hiding.
     */
    public int screenHeight = -1;
    /**
     * Visible height last handled; a layout pass that measures the same visible height is skipped.
     */
    public int lastContentHeight = -1;
    public final DebugConsoleOverlay owner;
    public final RelativeLayout.LayoutParams layoutParams;
    public final WebView webView;
    public boolean consoleShown = false;
    public boolean ready = false;
    public boolean messagesPending = false;
    public final ConsoleLayoutListener layoutListener = new ConsoleLayoutListener(this);

    public VConsoleView(DebugConsoleOverlay debugConsole, RelativeLayout container) {
        this.owner = debugConsole;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        DisplayManager displayManager = (DisplayManager)debugConsole.gameSystem.context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            // Without a DisplayManager the resource metrics are used instead.
            Display defaultDisplay = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            defaultDisplay.getMetrics(displayMetrics);
        } else {
            displayMetrics = debugConsole.gameSystem.context.getResources().getDisplayMetrics();
        }

        this.screenHeight = displayMetrics.heightPixels;

        // init webview
        WebView webView = new WebView(debugConsole.gameSystem.context);
        this.webView = webView;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(webView, lp);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.WHITE);
        webView.setWebViewClient(new VConsoleWebViewClient(this));
        webView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        layoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
        String assetPath = debugConsole.gameSystem.getOptionString("rt_core_assets_path");
        if (assetPath.startsWith("rt-assets:/")) {
            webView.getSettings().setAllowFileAccess(false);
            assetPath = assetPath.replace("rt-assets:/", "android_asset");
            webView.loadUrl("file:///".concat(assetPath).concat("/vConsole.html"));
        } else {
            webView.getSettings().setAllowFileAccess(true);
            File file = new File(assetPath, "vConsole.html");
            int len;
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream content = new ByteArrayOutputStream();

            // The file is read in 1024-byte chunks and decoded as UTF-8 once whole. If reading
            // fails, the stack trace is printed and whatever was read, possibly nothing, is still
            // loaded.
            try {
                BufferedInputStream fileStream = new BufferedInputStream(new FileInputStream(file));
                while((len = fileStream.read(buffer)) > 0) {
                    content.write(buffer, 0, len);
                }

                fileStream.close();
            } catch (IOException io) {
                io.printStackTrace();
            }

            // The base URL lets relative references in the page resolve against files beside
            // vConsole.html.
            webView.loadDataWithBaseURL("file:///" + assetPath + "/", new String(content.toByteArray(), StandardCharsets.UTF_8), "text/html; charset=utf-8", "utf-8", null);
        }

    }

    final void _resizeContent() {
        Rect frame = new Rect();
        this.webView.getRootView().getWindowVisibleDisplayFrame(frame);
        int contentHeight = frame.bottom - frame.top;
        if (contentHeight != this.lastContentHeight) {
            int screenHeight = this.webView.getRootView().getHeight();
            int heightDiff = screenHeight - contentHeight;
            // A loss of more than a quarter of the root height counts as a keyboard. Root 2000
            // with visible 1200 leaves a gap of 800, over 500, so the height becomes 1200. Visible
            // 1900 leaves 100, so the full 2000 is restored.
            if (heightDiff > screenHeight / 4) {
                this.layoutParams.height = screenHeight - heightDiff;
            } else {
                this.layoutParams.height = screenHeight;
            }

            this.webView.requestLayout();
            this.lastContentHeight = contentHeight;
        }
    }

    @Override
    public void onUnregisterListener() {
        if (this.webView == null) {
            ;
        } else {
            this.webView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }
    }

    @Override
    public void onVConsoleShow() {
        this.consoleShown = true;
        this.webView.setVisibility(View.VISIBLE);
        this.webView.bringToFront();
        // The animator runs from 1 to 0 with updates going to ConsoleAnimatorListener, and queued
        // logs are flushed right after showing.
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0F, 0.0F});
        animator.addUpdateListener(new ConsoleAnimatorListener(this));
        animator.start();
        this.onVConsoleMessage();
    }

    @Override
    public void onVConsoleHide() {
        this.consoleShown = false;
        this.webView.setVisibility(View.GONE);
        this.webView.bringToFront();
        this.webView.setTranslationY(this.screenHeight);
    }

    @Override
    public void onVConsoleMessage() {
        if (!this.ready) {
            this.messagesPending = true;
        } else {
            String[] msgs = null;
            if (this.owner.frameTick != 0L) {
                msgs = this.owner.nativeGetLogs(this.owner.gameSystem.getJNIPtr(), this.owner.frameTick);
            }

            if (!(msgs == null || msgs.length < 1)) {
                int count = msgs.length;

                for(int i = 0; i < count; ++i) {
                    String msg = msgs[i];
                    // evaluateJavascript exists only from API 19, so older devices run each line
                    // as a javascript: URL.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        StringBuilder url = new StringBuilder("javascript:");
                        url.append(msg);
                        this.webView.loadUrl(url.toString());
                    } else {
                        this.webView.evaluateJavascript(msg, null);
                    }
                }
            }

        }
    }
}
