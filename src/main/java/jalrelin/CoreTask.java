/*
 * Marker base type; CocosCoreManager accepts and runs only instances of it.
 */
package jalrelin;

public abstract class CoreTask implements Runnable {
}
