/*
 * Hands a subpackage load request (name and root) to the loader's listener, along with a
 * callback that reports the result to native code. With no listener the load fails at once with a
 * fixed message, so native code is not left waiting on a request no listener received.
 */
package global.runtime;

public final class SubpackageLoadRunnable implements Runnable {

    public final String name;

    public final String root;

    public final SubpackageLoader loader;

    public SubpackageLoadRunnable(SubpackageLoader loader, String name, String root) {
        this.loader = loader;
        this.name = name;
        this.root = root;
    }

    @Override
    public final void run() {
        GameStateSource.SubpackageLoadListener subpackageLoadListener = loader.listener;
        if (subpackageLoadListener == null) {
            loader.nativeOnLoadSubpackageFailure(loader.gameSystem.getJNIPtr(), name, "can't find subpackage loader");
        } else {
            SubpackageLoadCallback callback = new SubpackageLoadCallback(loader, name, root);
            subpackageLoadListener.onLoadSubpackage(callback, name, root);
        }
    }
}
