/*
 * Holds a dispatcher only weakly, so it can still be collected, together with a code and a
 * cancelled flag that starts false.
 */
package global.runtime;

import java.lang.ref.WeakReference;

public final class ListenerRef {
    public final WeakReference ref;
    public final int code;
    public boolean cancelled;

    public ListenerRef(ExtendedDispatcher dispatcher, int code) {
        this.cancelled = false;
        this.ref = new WeakReference(dispatcher);
        this.code = code;
    }
}
