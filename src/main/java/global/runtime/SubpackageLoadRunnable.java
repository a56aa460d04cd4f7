/*
 * Hands a subpackage load request (path and version) to the loader's listener, along with a
 * callback that reports the result to native code. With no listener the load fails at once with a
 * fixed message, so native code is not left waiting on a request no listener received.
 */
package global.runtime;

public final class SubpackageLoadRunnable implements Runnable {

    public final String path;

    public final String version;

    public final SubpackageLoader loader;

    public SubpackageLoadRunnable(SubpackageLoader loader, String path, String version) {
        this.loader = loader;
        this.path = path;
        this.version = version;
    }

    @Override
    public final void run() {
        GameStateSource.SubpackageLoadListener subpackageLoadListener = loader.listener;
        if (subpackageLoadListener == null) {
            loader.nativeOnLoadSubpackageFailure(loader.gameSystem.getJNIPtr(), path, "can't find subpackage loader");
        } else {
            SubpackageLoadCallback callback = new SubpackageLoadCallback(loader, path, version);
            subpackageLoadListener.onLoadSubpackage(callback, path, version);
        }
    }
}
