package RenroNia;

import java.io.IOException;

public final class RemoveFailureTask implements Runnable {

    public final PluginRemover remover;
    public final String path;
    public final Throwable e;

    public RemoveFailureTask(PluginRemover remover, String path, IOException e) {
        this.remover = remover;
        this.path = path;
        this.e = e;
    }

    @Override
    public void run() {
        remover.callback.onRemove(path, e);
    }
}
