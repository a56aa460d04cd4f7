/*
 * Resolves a named subpackage for the owning GameStateWrapper, preferring a local ".sp" file and
 * otherwise handing the request to the wrapped loader through a SubpackageCallback. The local
 * lookup runs only when no package has been loaded yet or the loaded path equals the current
 * package path for the game.
 */
package impl;

import android.text.TextUtils;

import RenroNia.GameStateWrapper;
import RenroNia.PathJoiner;
import core.SubPackageCallback;
import global.runtime.GameStateSource;

import java.io.File;

public final class SubpackageResolver implements GameStateSource.SubpackageLoadListener {

    public final GameStateSource.SubpackageLoadListener delegate;

    public final GameStateWrapper owner;

    public SubpackageResolver(
            GameStateWrapper owner,
            GameStateSource.SubpackageLoadListener delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    @Override
    public final void onLoadSubpackage(
            GameStateSource.SubpackageCallback callback,
            String name,
            String version) {
        // A null gameId means the session is no longer running, so the request fails at once
        // without reaching the delegate.
        if (owner.runningGameId == null) {
            callback.failure("Game stopped");
            return;
        }

        final String packagePath = owner.pathProvider.getPackagePath(owner.runningGameId);
        //已加载的包路径为空或与当前包路径一致时，先查找本地的.sp子包
        if (owner.runningPackagePath == null ||
                (packagePath != null &&
                        packagePath.equals(owner.runningPackagePath))) {

            //如果存在则直接回调不走delegate
            File sp = null;

            // An empty gameId skips the local lookup and falls through to the delegate.
            if (!TextUtils.isEmpty(owner.runningGameId)) {
                final File packagesDir = owner.pathProvider.packagesDir;
                final File gameDirs = new File(packagesDir, owner.runningGameId);

                File latestGameDirs = null;
                if (gameDirs.isDirectory()) {
                    final File[] files = gameDirs.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (file.isDirectory()) {
                                // Takes the first subdirectory that listFiles returns, and
                                // File.listFiles guarantees no particular order.
                                latestGameDirs = file;
                                break;
                            }
                        }
                    }
                }
                if (latestGameDirs != null) {
                    sp = new File(latestGameDirs, PathJoiner.join(name, ".sp"));
                }
            }

            // A missing .sp file is not an error; the request simply goes on to the delegate.
            if (sp != null && sp.exists()) {
                callback.success(sp.getAbsolutePath());
                return;
            }
        }

        // The delegate receives a wrapping SubpackageCallback that carries this resolver, the
        // caller's callback and the name, not the caller's callback directly.
        delegate.onLoadSubpackage(new SubPackageCallback(
                        this, callback, name
                ),
                name, version
        );
    }


}
