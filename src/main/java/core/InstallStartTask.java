/*
 * When run, calls onInstallStart on the given CoreInstallTask's listener.
 */
package core;

import RenroNia.CoreInstallTask;

public final class InstallStartTask implements Runnable{
	public final CoreInstallTask installer;
	public InstallStartTask(final CoreInstallTask install) {
		installer = install;
	}
	@Override
	public final void run() {
		installer.listener.onInstallStart();
	}
}
