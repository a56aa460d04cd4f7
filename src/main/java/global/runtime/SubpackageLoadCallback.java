/*
 * Reports the outcome of one subpackage load to native code, tagging each report with the
 * requested path. Failures and progress pass straight through. Success is accepted only for a
 * non-empty absolute path and is forwarded with the version; an empty or relative path becomes a
 * failure with a fixed message.
 */
package global.runtime;

import java.io.File;

public final class SubpackageLoadCallback implements GameStateSource.SubpackageCallback {

    public final String path;

    public final String version;

    public final SubpackageLoader loader;

    public SubpackageLoadCallback(SubpackageLoader loader, String path, String version) {
        this.loader = loader;
        this.path = path;
        this.version = version;
    }

    @Override
    public final void failure(String detail) {
        loader.nativeOnLoadSubpackageFailure(loader.gameSystem.getJNIPtr(), path, detail);
    }

    @Override
    public final void success(String absolutePath) {
        if (absolutePath == null || absolutePath.length() == 0) {
            loader.nativeOnLoadSubpackageFailure(loader.gameSystem.getJNIPtr(), path, "subpackage absolute path is empty");
            return;
        }
        File file = new File(absolutePath);
        // File.isAbsolute checks only the form of the path, not that it exists. Example:
        // "/data/pkg" succeeds while "pkg/main" fails.
        if (!file.isAbsolute()) {
            loader.nativeOnLoadSubpackageFailure(loader.gameSystem.getJNIPtr(), path, "subpackage absolute path must be absolute");
        } else {
            loader.nativeOnLoadSubpackageSuccess(loader.gameSystem.getJNIPtr(), path, version, absolutePath);
        }
    }

    @Override
    public final void progress(long current, long total) {
        loader.nativeOnLoadSubpackageProgress(loader.gameSystem.getJNIPtr(), path, current, total);
    }
}
