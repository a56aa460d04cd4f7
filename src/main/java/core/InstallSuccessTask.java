/*
 * Calls onInstallSuccess on the given CoreInstallTask's listener, on whichever thread runs this;
 * nothing else is read from the task.
 */
package core;

import RenroNia.CoreInstallTask;

/**
	A runnable which delivery install result to listener.
	
	
*/
public final class InstallSuccessTask implements Runnable{
	public final CoreInstallTask task;

	public InstallSuccessTask(final CoreInstallTask t) {
		task = t;
	}
	@Override
	public final void run() {
		task.listener.onInstallSuccess();
	}
}
