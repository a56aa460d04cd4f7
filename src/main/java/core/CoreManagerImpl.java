/*
 * Runs core install, list and remove work as tasks on the supplied executor, all rooted at
 * coreDir. Each request records its task and its future in paired maps under the same id: the
 * bundle's core path, a nanoTime string, or the core name. cancelCoreRequest later walks those
 * maps to cancel the futures, report failures for work that was cut short, and then empty them.
 * getCoreInfo reads a core's detail.json on the calling thread and returns its path, version and
 * version description in a Bundle.
 */
package core;

import android.os.Bundle;
import android.util.Log;

import global.runtime.CoreManager;

import RenroNia.CoreInstallTask;
import RenroNia.PackageManifest;
import impl.CoreRemoveTask;
import impl.InstalledCoreScanner;
import util.RtLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;

public final class CoreManagerImpl implements CoreManager{
	public final ExecutorService executor;
	public final File coreDir;
	
	/**
	 * A WeakHashMap drops an entry once its key string is no longer strongly reachable elsewhere.
	 * An install or remove task holds its own key (the bundle's core path, the core name); a list
	 * request's nanoTime key is held by nothing, so the list maps are plain HashMaps.
	 */
	public final WeakHashMap installTasks=new WeakHashMap();
	public final HashMap listTasks=new HashMap();
	public final WeakHashMap removeTasks=new WeakHashMap();
	public final WeakHashMap installFutures=new WeakHashMap();
	public final HashMap listFutures=new HashMap();
	public final WeakHashMap removeFutures=new WeakHashMap();
	public CoreManagerImpl(ExecutorService executor,File coreDir){
		this.executor=executor;
		this.coreDir=coreDir;
	}
	@Override
	public final void installCore(Bundle core,InstallCallback listener){
		String id=core.getString("rt_core_path");
		CoreInstallTask task=new CoreInstallTask(coreDir.getAbsolutePath(),core,listener);
		// A second install with the same core path replaces both entries; the earlier future keeps
		// running but is no longer tracked.
		installTasks.put(id,task);
		Future<?> future=executor.submit(task);
		installFutures.put(id,future);
	}
	@Override
	public final void listCore(ListCallback listener){
		// A fresh nanoTime string keys each list request.
		String id=System.nanoTime()+"";
		InstalledCoreScanner task=new InstalledCoreScanner(coreDir.getAbsolutePath(),listener);
		listTasks.put(id,task);
		Future<?> future=executor.submit(task);
		listFutures.put(id,future);
	}
	@Override
	public final void removeCore(String coreName,RemoveCallback listener){
		// Every earlier removal is marked inactive before the new one is submitted, so only the
		// latest remove request stays active.
		Set entrySet=removeTasks.entrySet();
		Iterator iterator=entrySet.iterator();
		while(iterator.hasNext()){
			CoreRemoveTask task=(CoreRemoveTask)((Map.Entry)iterator.next()).getValue();
			if(task!=null){
				task.checkLinks=false;
			}
		}
		CoreRemoveTask task=new CoreRemoveTask(coreDir.getAbsolutePath(),coreName,listener);
		task.checkLinks=true;
		removeTasks.put(coreName,task);
		Future<?> future=executor.submit(task);
		removeFutures.put(coreName,future);
	}
	@Override
	public final void cancelCoreRequest(){
		Iterator iterator=installFutures.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry entry=(Map.Entry)iterator.next();
			// cancel(true) interrupts a running task, and returns false for a future that already
			// finished or was cancelled; in that case no failure is reported.
			boolean success=((Future)entry.getValue()).cancel(true);
			if(success){
				String key=(String)entry.getKey();
				CoreInstallTask task=(CoreInstallTask)installTasks.get(key);
				// Failure callbacks here run on the caller's thread; an install or a removal is
				// reported only if it hadn't started (a started task posts its own result).
				if(task!=null&&!task.running){
					task.listener.onInstallFailure(new Throwable("installation cancelled"));
				}
			}
		}
		installFutures.clear();
		installTasks.clear();
		iterator=removeFutures.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry entry=(Map.Entry)iterator.next();
			boolean success=((Future)entry.getValue()).cancel(true);
			if(success){
				String key=(String)entry.getKey();
				CoreRemoveTask task=(CoreRemoveTask)removeTasks.get(key);
				if(task!=null&&!task.started){
					task.callback.onRemoveFailure(new Throwable("core removing cancelled"));
				}
			}
		}
		removeFutures.clear();
		removeTasks.clear();
		iterator=listFutures.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry entry=(Map.Entry)iterator.next();
			boolean success=((Future)entry.getValue()).cancel(true);
			if(success){
				InstalledCoreScanner task=(InstalledCoreScanner)listTasks.get(entry.getKey());
				if(task!=null&&!task.running){
					task.callback.onListFailure(new Throwable("listing cancelled"));
				}
			}
		}
		listFutures.clear();
		listTasks.clear();
	}
	@Override
	public final Bundle getCoreInfo(String name){
		File core=new File(coreDir,name);
		// Null means the core directory or its detail.json is missing.
		if(!core.exists()){
			return null;
		}
		File detailFile=new File(core,"detail.json");
		if(!detailFile.exists()){
			return null;
		}
		String detailFilePath=detailFile.getAbsolutePath();
		PackageManifest verifier=new PackageManifest(detailFilePath);
		Bundle bundle=new Bundle();
		bundle.putString("rt_core_path",core.getAbsolutePath());
		bundle.putString("rt_core_version",verifier.getCoreHash());
		JSONArray details=verifier.detailArray;
		String versionDescription;
		// A null details array, or a JSONException reading that entry, leaves the description null
		// instead of failing the call.
		if(details==null){
			versionDescription=null;
		}else{
			try{
				versionDescription=details.getString(5);
			}catch(JSONException e){
				String message=e.toString();
				RtLog.log(5,"a",message);
				Log.e("a",message);
				versionDescription=null;
			}
		}
		bundle.putString("rt_core_version_desc",versionDescription);
		return bundle;
	}
}
