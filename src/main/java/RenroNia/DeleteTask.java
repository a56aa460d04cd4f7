/*
 * Removes a cached entry's directories, then reports the outcome by posting one of three result
 * tasks to the handler. Each result task reads this task's name, tracking maps and callback.
 */
package RenroNia;

import android.os.Handler;

import core.RemoveMissingTask;
import global.runtime.GamePackageManager;

import java.io.File;
import java.util.WeakHashMap;

import util.FileUtils;

public final class DeleteTask implements Runnable {

    public final Handler handler;
    public final WeakHashMap tasks;
    public final WeakHashMap pending;
    /**
     * Set once the run starts; nothing shown here clears it again.
     */
    public boolean running = false;
    public final String name;
    public final File target;
    public final GamePackageManager.RemoveListener callback;
    public final File root;

    public DeleteTask(Handler handler,
               WeakHashMap tasks,
               WeakHashMap pending,
               String name,
               File target,
               GamePackageManager.RemoveListener callback,
               File root) {
        this.handler = handler;
        this.tasks = tasks;
        this.pending = pending;
        this.name = name;
        this.target = target;
        this.callback = callback;
        this.root = root;
    }

    @Override
    public void run() {
        running = true;
        target.getAbsolutePath();

        // Delete every directory under the root named "<userID>_<entry name>", the entry's folder
        File[] children = root.listFiles();
        if (children != null) {
            // Matching is by the name's end after the underscore, so an entry named game1 leaves
            // sibling directories such as u_game10 alone. Plain files are skipped.
            for (File f : children) {
                if (f.isDirectory() && f.getName().endsWith("_" + name)) {
                    FileUtils.delete(f);
                }
            }
        }
        // Exactly one result task is posted. It is not-exists when the target is already gone;
        // otherwise it is success or failure, by the deleteDirectory result.
        if (!target.exists()) {
            handler.post(new RemoveMissingTask(this));
            return;
        }
        if (FileUtils.delete(target)) {
            handler.post(new DeleteSuccessTask(this));
            return;
        }
        handler.post(new RemoveFailureTask(this));
    }
}
