/*
 * Listener of one init round of RuntimeHttpService; listeners queues the callers that joined it.
 */
package w;

import java.util.ArrayList;

public abstract class InitListener {
    public ArrayList<InitListener> listeners;

    public abstract void onSuccess();

    public abstract void onFailure(int code, String message);
}
