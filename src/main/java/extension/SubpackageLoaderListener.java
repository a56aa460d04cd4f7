/*
 * Drops a finished SubpackageLoader from the shared list, so a later request starts a new one.
 */
package extension;

public final class SubpackageLoaderListener {
    public final SubpackageLoader loader;

    public SubpackageLoaderListener(SubpackageLoader loader) {
        this.loader = loader;
    }

    public void onFinished() {
        synchronized (SubpackageLoadListener.activeLoaders) {
            SubpackageLoadListener.activeLoaders.remove(loader);
        }
    }
}
