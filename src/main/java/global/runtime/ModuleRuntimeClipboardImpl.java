/*
 * Clipboard module that connects native requests to the system ClipboardManager. _setClipboardData
 * and _getClipboardData post tasks to the main thread, and those tasks call the handle methods.
 * Without a custom listener, these methods act and reply to native code directly. Otherwise the
 * listener receives the text and a callback object for completing the request.
 */
package global.runtime;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class ModuleRuntimeClipboardImpl extends ModuleRuntimeClipboardJNI
{

    public final GameSystemJNI jni;
    public final ClipboardManager clipboardManager;
    /**
     * Callback objects handed to a custom listener so that it can complete set and get requests.
     */
    public final ClipboardSetCallback clipboardSetCallback = new ClipboardSetCallback(this);
    public final ClipboardGetCallback clipboardGetCallback = new ClipboardGetCallback(this);
    public GameStateSource.ClipboardQueryListener customListener;

    public ModuleRuntimeClipboardImpl(GameSystemJNI gameSystem)
    {
        this.jni = gameSystem;
        clipboardManager = (ClipboardManager) this.jni.context.getSystemService(Context.CLIPBOARD_SERVICE);
        this.jni.addGameStateChangeListener(new ClipboardStateListener(this));
    }

    /**
     * Writes the text without notifying native code, unlike handleSetClipboardData.
     */
    public static void writeClipboard(ModuleRuntimeClipboardImpl impl, String text)
    {
        ClipData data = ClipData.newPlainText(null, text);
        impl.clipboardManager.setPrimaryClip(data);
    }

    // Without a custom listener the text goes straight to the system clipboard
    public static void handleSetClipboardData(ModuleRuntimeClipboardImpl impl, String text)
    {
        GameStateSource.ClipboardQueryListener listener = impl.customListener;
        if (listener == null)
        {
            ClipData data = ClipData.newPlainText(null, text);
            impl.clipboardManager.setPrimaryClip(data);
            impl.nativeOnSetClipboardData(impl.jni.getJNIPtr(), true);
            return;
        }
        listener.onSetClipboardData(impl.clipboardSetCallback, text);
    }

    public static void handleGetClipboardData(ModuleRuntimeClipboardImpl impl)
    {
        // An empty clipboard, or one with no items, yields "" rather than null.
        String text = "";
        ClipData primaryClip = impl.clipboardManager.getPrimaryClip();
        if (primaryClip != null && primaryClip.getItemCount() > 0)
        {
            // Only the first item is read; coerceToText turns non-text items such as URIs into
            // text.
            text = primaryClip.getItemAt(0).coerceToText(impl.jni.context).toString();
        }
        GameStateSource.ClipboardQueryListener listener = impl.customListener;
        if (listener == null)
        {
            impl.nativeOnGetClipboardData(impl.jni.getJNIPtr(), text);
            return;
        }
        // The listener receives the system clipboard text and decides what to report through the
        // callback.
        listener.onGetClipboardData(impl.clipboardGetCallback, text);
    }

    @Override
    public final void _setClipboardData(String text)
    {
        new Handler(Looper.getMainLooper()).post(new ClipboardTextTask(this, text));
    }

    @Override
    public final void _getClipboardData()
    {
        new Handler(Looper.getMainLooper()).post(new ClipboardReadTask(this));
    }

}
