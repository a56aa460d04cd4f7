/*
 * Relays one package list result to every listener queued in the registry's pendingLists under
 * "listeners", then forgets them.
 */
package core;

import android.os.Bundle;

import RenroNia.PluginManager;
import global.runtime.PluginPackageManager;

import java.util.Iterator;
import java.util.List;

public final class ListDispatcher implements PluginPackageManager.PluginListListener{
	public final PluginManager registry;
	public ListDispatcher(final PluginManager registry){
		this.registry=registry;
	}
	@Override
	public final void onListFailure(Throwable error){
		List listeners=(List)registry.pendingLists.get("listeners");
		// Without that entry the result is dropped and pendingLists is left as it was.
		if(listeners!=null){
			// The whole map is cleared before any listener is called; the local list still holds
			// the listeners to notify.
			registry.pendingLists.clear();
			Iterator iter=listeners.iterator();
			while(iter.hasNext()){
				PluginPackageManager.PluginListListener listener=(PluginPackageManager.PluginListListener)iter.next();
				listener.onListFailure(error);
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
				PluginPackageManager.PluginListListener listener=(PluginPackageManager.PluginListListener)iter.next();
				listener.onListSuccess(pkgBundles);
			}
		}
	}
}
