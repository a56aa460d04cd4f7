/*
 * Releases a native callback registration when this holder is garbage collected, by calling the
 * dispatcher's nativeReleaseCallback from finalize. The dispatcher is held weakly so this holder
 * never keeps it alive; if it is already gone, the release is skipped and a warning is logged
 * instead.
 */
package global.runtime;

import android.util.Log;

import java.lang.ref.WeakReference;

public final class CallbackReleaser {
    public final WeakReference<JavaObjectResolver> ownerRef;
    public final int callbackId;
    public boolean released = false;

    public CallbackReleaser(JavaObjectResolver owner, int callbackId) {
        this.ownerRef = new WeakReference<>(owner);
        this.callbackId = callbackId;
    }

    @Override
    public final void finalize() throws Throwable {
        // The released flag makes the release run at most once for this holder.
        if (!this.released) {
            this.released = true;
            JavaObjectResolver owner = this.ownerRef.get();
            if (owner == null) {
                StringBuilder sbAppend = new StringBuilder().append("skip release callback, extendedInjection released: callbackId=");
                String message = sbAppend.append(this.callbackId).toString();
                SUDRuntimeLogJNI.Log(4, "rt_callback_proxy", message);
                Log.w("rt_callback_proxy", message);
            } else {
                owner.nativeReleaseCallback(owner.gameSystem.getJNIPtr(), this.callbackId);
            }
        }
        super.finalize();
    }
}
