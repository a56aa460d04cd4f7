/*
 * When run, passes the bundles array as is to the owning InstalledCoreScanner's callback through
 * onListSuccess, on whichever thread runs it.
 */
package core;

import android.os.Bundle;

import impl.InstalledCoreScanner;

/**
	A runnable which delivery list result to listener.
	
	
*/
public final class ListSuccessNotifier implements Runnable{

	public final Bundle[] bundles;
	public final InstalledCoreScanner owner;

	public ListSuccessNotifier(final InstalledCoreScanner owner, final Bundle[] bundles) {
		this.owner = owner;
		this.bundles = bundles;
	}

	@Override
	public final void run() {
		owner.callback.onListSuccess(bundles);
	}
}
