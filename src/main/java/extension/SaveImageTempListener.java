/*
 * Ties the "sud" extended client to the image handler of its game handle.
 */
package extension;

public final class SaveImageTempListener {
    public final SaveImageTempHandler handler;

    public SaveImageTempListener(SaveImageTempHandler handler) {
        this.handler = handler;
    }
}
