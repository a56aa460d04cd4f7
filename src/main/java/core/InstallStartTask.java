/*
 * When run, calls onInstallStart on the given NetworkModule's startListener.
 */
package core;

public final class InstallStartTask implements Runnable{
	public final NetworkModule installer;
	public InstallStartTask(final NetworkModule install) {
		installer = install;
	}
	@Override
	public final void run() {
		installer.startListener.onInstallStart();
	}
}
