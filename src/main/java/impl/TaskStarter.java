/*
 * Hands the task's package info to its installer's onInstallStart on whichever thread runs it.
 */
package impl;

public final class TaskStarter implements Runnable {

    public final InstallTask task;

    public TaskStarter(InstallTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.installer.onInstallStart(task.packageInfo);
    }

}
