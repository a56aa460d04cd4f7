/*
 * Relays one package list result to every listener queued in the registry's pendingLists under
 * "listeners", then forgets them.
 */
package core;

import android.os.Bundle;

import global.runtime.GamePackageManager;

import java.util.Iterator;
import java.util.List;

public final class ListDispatcher implements GamePackageManager.ListListener{
	public final PackageRegistry registry;
	public ListDispatcher(final PackageRegistry registry){
		this.registry=registry;
	}
	@Override
	public final void onListFailure(Throwable message){
		List listeners=(List)registry.pendingLists.get("listeners");
		// Without that entry the result is dropped and pendingLists is left as it was.
		if(listeners!=null){
			// The whole map is cleared before any listener is called; the local list still holds
			// the listeners to notify.
			registry.pendingLists.clear();
			Iterator iter=listeners.iterator();
			while(iter.hasNext()){
				GamePackageManager.ListListener listener=(GamePackageManager.ListListener)iter.next();
				listener.onListFailure(message);
			}
		}
	}
	@Override
	public final void onListSuccess(Bundle[] pkgBundles){
		List listeners=(List)registry.pendingLists.get("listeners");
		if(listeners!=null){
			registry.pendingLists.clear();
			Iterator iter=listeners.iterator();
			while(iter.hasNext()){
				GamePackageManager.ListListener listener=(GamePackageManager.ListListener)iter.next();
				listener.onListSuccess(pkgBundles);
			}
		}
	}
}
