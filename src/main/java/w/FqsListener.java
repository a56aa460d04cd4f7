/*
 * Listener of one FQS domain lookup; listeners holds the callers waiting on the same lookup.
 */
package w;

import java.util.ArrayList;

public abstract class FqsListener {
    public ArrayList<FqsListener> listeners;

    public synchronized void addListener(FqsListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public abstract void onSuccess();

    public abstract void onFailure(int code, String message);
}
