/*
 * Follows the extraction of a plugin package: reports progress to the plugin's listeners, saves
 * the package hash when done, and fails the install on an error.
 */
package RenroNia;

import impl.ProgressNotifier;

import util.PluginLoader;

public final class ExtractCallback implements PluginLoader.Callback {
    public final PluginInstaller owner;
    public final String hash;

    public ExtractCallback(PluginInstaller owner, String hash) {
        this.owner = owner;
        this.hash = hash;
    }

    @Override
    public void onProgress(float progress) {
        owner.handler.post(new ProgressNotifier(this, progress));
    }

    @Override
    public void onSuccess() {
        owner.saveHash(hash);
    }

    @Override
    public void onFailure(Throwable error) {
        owner.fail(error);
    }
}
