/*
 * Deletes files under root when the later of their last access and last modification is older than
 * ageDays. It reports the start, each deletion, the finish or an error to the callback on the
 * main thread. The root's own entries are handled first. Subdirectories are queued and walked
 * breadth-first; after its children, each directory, and its parent unless that is root, is
 * removed when the file deleter allows the path. Links to directories are never queued, so the
 * walk doesn't follow them, and setting cancelled stops it between entries or directories.
 */
package core;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.system.Os;

import RenroNia.CleanUpStartNotifier;
import RenroNia.ExceptionTask;
import RenroNia.RemoveFailureTask;
import RenroNia.SuccessNotifier;
import global.runtime.CoreRuntime;
import util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;

public final class ScanTask implements Runnable{
	public final CoreRuntime.CleanupCallback callback;
	public final File root;
	public final Handler handler;
	public final int ageDays;
	/**
	 * Volatile so a write from another thread reaches the scan loop; run checks it on entry, so a
	 * cancel made before the scan starts ends it at once.
	 */
	public volatile boolean cancelled;
	public ScanTask(final File givenRoot,final int age,final CoreRuntime.CleanupCallback given_callback){
		root=givenRoot;
		ageDays=age;
		callback=given_callback;
		// Bound to the main looper, so every callback notification runs on the main thread
		// whatever thread executes run.
		handler=new Handler(Looper.getMainLooper());
	}
	@Override
	public final void run(){
		if(cancelled){
			return;
		}
		if(callback!=null){
			handler.post(new CleanUpStartNotifier(this));
		}
		// The long multiplication avoids int overflow; for example 1 day gives 86,400,000 ms.
		long ageMilliseconds=ageDays*86400000L;
		LinkedList pending=new LinkedList();
		File[] files=root.listFiles();
		// listFiles returns null when root is not a directory or can't be read; the scan then ends
		// with a ExceptionTask and no finished notice.
		if(files==null){
			NullPointerException e=new NullPointerException("");
			if(callback!=null){
				handler.post(new ExceptionTask(this,e));
				return;
			}
			return;
		}
		for(File entry:files){
			if(entry.isDirectory()){
				collectDirectories(entry,pending);
			} else{
				try{
					deleteIfExpired(entry,ageMilliseconds);
				} catch(Exception e){
					if(callback!=null){
						handler.post(new ExceptionTask(this,e));
						return;
					}
					return;
				}
			}
			if(cancelled){
				return;
			}
		}
		while(!pending.isEmpty()){
			File dir=(File)pending.removeFirst();
			File[] children=dir.listFiles();
			if(children==null){
				continue;
			}
			for(File child:children){
				if(child.isDirectory()){
					collectDirectories(child,pending);
				} else{
					try{
						deleteIfExpired(child,ageMilliseconds);
					} catch(Exception e){
						if(callback!=null){
							handler.post(new ExceptionTask(this,e));
							return;
						}
						return;
					}
				}
			}
			try{
				String absolutePath=dir.getAbsolutePath();
				if(FileUtils.isSafeToDelete(absolutePath)){
					File fileToDelete=new File(absolutePath);
					boolean success=false;
					if(fileToDelete.isDirectory()){
						success=FileUtils.delete(fileToDelete);
					} else{
						success=fileToDelete.delete();
					}
					if(success){
						postDeleteResult(absolutePath,null);
					} else{
						postDeleteResult(absolutePath,new IOException("delete failed"));
					}
				}
				File parentDir=dir.getParentFile();
				if(parentDir!=null&&!root.equals(parentDir)){
					String parentPath=parentDir.getAbsolutePath();
					if(FileUtils.isSafeToDelete(parentPath)){
						File parentFileToDelete=new File(parentPath);
						boolean success=false;
						if(parentFileToDelete.isDirectory()){
							success=FileUtils.delete(parentFileToDelete);
						} else{
							success=parentFileToDelete.delete();
						}
						if(success){
							postDeleteResult(parentPath,null);
						} else{
							postDeleteResult(parentPath,new IOException("delete failed"));
						}
					}
				}
			} catch(IllegalStateException e){
				if(callback!=null){
					handler.post(new ExceptionTask(this,e));
					return;
				}
				return;
			}
			if(cancelled){
				return;
			}
		}
		if(callback!=null){
			handler.post(new SuccessNotifier(this));
		}
	}
	public final void collectDirectories(File dir,LinkedList pending){
		// Before Lollipop a link is detected by rebuilding the path from the parent's canonical
		// form plus the name; for a link, the canonical result resolves to the target and differs
		// from the absolute path, so the directory isn't queued.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			try{
				File canonicalParent=dir.getParent()==null?dir:new File(dir.getParentFile().getCanonicalFile(),dir.getName());
				if(!canonicalParent.getCanonicalFile().equals(canonicalParent.getAbsoluteFile())){
					return;
				}
			} catch(IOException e){
				e.printStackTrace();
				return;
			}
			pending.add(dir);
		} else{
			try{
				String absolutePath=dir.getAbsolutePath();
				// Os.readlink throws for a path that isn't a symbolic link, and that catch queues
				// the directory; a link is never queued, and is deleted only when its target
				// passes isSafeToDelete.
				String symbolicLink=Os.readlink(absolutePath);
				if(FileUtils.isSafeToDelete(symbolicLink)){
					File fileToDelete=new File(absolutePath);
					boolean success=false;
					if(fileToDelete.isDirectory()){
						success=FileUtils.delete(fileToDelete);
					} else{
						success=fileToDelete.delete();
					}
					if(success){
						postDeleteResult(absolutePath,null);
					} else{
						postDeleteResult(absolutePath,new IOException("delete failed"));
					}
			
				}
			} catch(Exception e){
				pending.add(dir);
			}
			return;
		}
	}
	
	public final void deleteIfExpired(File file,long ageMilliseconds){
		try{
			String absolutePath=file.getAbsolutePath();
			long now=System.currentTimeMillis();
			long lastModified=file.lastModified();
			long lastAccessSeconds;
			// lstat reads the entry without following a link; before Lollipop the same call is
			// reached by reflection through libcore.io.Libcore's os object.
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
				Field field;
				Class clazz;
				try {
					clazz = Class.forName("libcore.io.Libcore");
					field = clazz.getDeclaredField("os");
				} catch (java.lang.ClassNotFoundException ex) {
					throw ex;
				} catch (java.lang.NoSuchFieldException ex) {
					throw ex;
				}

				if(!field.isAccessible()) {
					field.setAccessible(true);
				}
				Object os = null;
				try {
					os=field.get(null);
				} catch (java.lang.IllegalAccessException ex) {
					throw ex;
				}

				if(os==null){
					throw new NullPointerException("");
				}
				Method method;
				try {
					method = os.getClass().getMethod("lstat", new Class[] { String.class });
				} catch (java.lang.NoSuchMethodException ex) {
					throw ex;
				}
				Object stat;
				try {
					stat = method.invoke(os, file.getAbsolutePath());
				} catch (java.lang.IllegalAccessException ex) {
					throw ex;
				}
				if(stat==null){
					throw new NullPointerException("");
				}
				Field field2;
				try {
					field2 = stat.getClass().getDeclaredField("st_atime");
				} catch (java.lang.NoSuchFieldException ex) {
					throw ex;
				}
				if(!field2.isAccessible()){
					field2.setAccessible(true);
				}
				try {
					lastAccessSeconds = field2.getLong(stat);
				} catch (java.lang.IllegalAccessException ex) {
					throw ex;
				}
			} else{
				lastAccessSeconds = Os.lstat(file.getAbsolutePath()).st_atime;
			}
			// st_atime is in seconds, and age counts from the later of access and modification.
			// For example, with now 10,000,000 ms, lastModified 7,000,000 and atime 8,000 s
			// (8,000,000 ms), age is 2,000,000, which exceeds 1,800,000 for a limit of 1,800,000, so the
			// file is deleted.
			long lastAccess=lastAccessSeconds*1000L;
			long age=now-Math.max(lastAccess,lastModified);
			if(age>ageMilliseconds){
				File fileToDelete=new File(absolutePath);
				boolean success=false;
				if(fileToDelete.isDirectory()){
					success=FileUtils.delete(fileToDelete);
				} else{
					success=fileToDelete.delete();
				}
				if(success){
					postDeleteResult(absolutePath,null);
				} else{
					postDeleteResult(absolutePath,new IOException("delete failed"));
				}
				
			}
		} catch(Throwable t){
			// Any exception, the checked ones from the reflection included, is thrown on unchanged
			// through rethrow; run catches it and ends the scan with a ExceptionTask.
			throw rethrow(t);
		}
	}
	/**
	 * Every outcome goes through RemoveFailureTask, with a null exception for a success; nothing
	 * is posted without a callback.
	 */
	public final void postDeleteResult(String path,IOException exception){
		if(callback!=null){
			if(exception==null){
				handler.post(new RemoveFailureTask(this,path,null));
			} else{
				handler.post(new RemoveFailureTask(this,path,exception));
			}
		}
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T{
		// The cast to T is erased, so the original object is thrown as is; the RuntimeException
		// return type only lets callers write throw rethrow(t).
		throw (T)thrown;
	}
	
}
