/*
 * Holds a dispatcher only weakly, so it can still be collected, together with a code and a
 * settled flag that starts false.
 */
package global.runtime;

import java.lang.ref.WeakReference;

public final class ListenerRef {
    public final WeakReference ref;
    public final int code;
    public boolean settled;

    public ListenerRef(JavaObjectResolver dispatcher, int code) {
        this.settled = false;
        this.ref = new WeakReference(dispatcher);
        this.code = code;
    }
}
