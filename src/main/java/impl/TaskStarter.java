/*
 * Hands the task's package info to its installer's onInstallStart on whichever thread runs it.
 */
package impl;

import RenroNia.PluginInstaller;

public final class TaskStarter implements Runnable {

    public final PluginInstaller task;

    public TaskStarter(PluginInstaller task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.manager.onInstallStart(task.bundle);
    }

}
