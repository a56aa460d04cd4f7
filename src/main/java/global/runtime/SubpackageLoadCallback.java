/*
 * Reports the outcome of one subpackage load to native code, tagging each report with the
 * requested name. Failures and progress pass straight through. Success is accepted only for a
 * non-empty absolute path and is forwarded with the root; an empty or relative path becomes a
 * failure with a fixed message.
 */
package global.runtime;

import java.io.File;

public final class SubpackageLoadCallback implements GameStateSource.SubpackageCallback {

    public final String name;

    public final String root;

    public final SubpackageLoader loader;

    public SubpackageLoadCallback(SubpackageLoader loader, String name, String root) {
        this.loader = loader;
        this.name = name;
        this.root = root;
    }

    @Override
    public final void failure(String detail) {
        loader.nativeOnLoadSubpackageFailure(loader.gameSystem.getJNIPtr(), name, detail);
    }

    @Override
    public final void success(String absolutePath) {
        if (absolutePath == null || absolutePath.length() == 0) {
            loader.nativeOnLoadSubpackageFailure(loader.gameSystem.getJNIPtr(), name, "subpackage absolute path is empty");
            return;
        }
        File file = new File(absolutePath);
        // File.isAbsolute checks only the form of the path, not that it exists. Example:
        // "/data/pkg" succeeds while "pkg/main" fails.
        if (!file.isAbsolute()) {
            loader.nativeOnLoadSubpackageFailure(loader.gameSystem.getJNIPtr(), name, "subpackage absolute path must be absolute");
        } else {
            loader.nativeOnLoadSubpackageSuccess(loader.gameSystem.getJNIPtr(), name, root, absolutePath);
        }
    }

    @Override
    public final void progress(long current, long total) {
        loader.nativeOnLoadSubpackageProgress(loader.gameSystem.getJNIPtr(), name, current, total);
    }
}
