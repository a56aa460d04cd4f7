/*
 * Keeps one shared PendingStateHandler in tokenListener for the whole process.
 */
package z0;

public abstract class StateListenerHolder {
   public static final PendingStateHandler tokenListener = new PendingStateHandler();
}
