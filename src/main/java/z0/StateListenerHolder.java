/*
 * Keeps one shared foreground listener registry in tokenListener for the whole process.
 */
package z0;

public abstract class StateListenerHolder {
   public static final support.PingListenerRegistry tokenListener = new support.PingListenerRegistry();
}
