/*
 * Deletes a user's game data in a fixed order: the temp directory, then the working directory,
 * then the game's database record, stopping at the first failure. The outcome is posted to handler
 * as a FailureNotifier carrying a Throwable or as a RemoveOperationTask. Any bundle value that is
 * null just skips its step. The static helper drops a finished task's future from an owner's task
 * queue.
 */
package core;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import RenroNia.RemoveOperationTask;
import global.runtime.GameManager;
import impl.FailureNotifier;
import util.FileUtils;
import util.RtLog;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class UserRemoveTask implements Runnable{
	public final UserRemoveTask self;
	public final Handler handler;
	public final LinkedList tasks;
	public final Bundle bundle;
	public final GameManager.RemoveCallback callback;
	/**
	 * Set as the first step of run, so other code can tell that the removal has begun.
	 */
	public boolean started=false;
	
	public UserRemoveTask(Handler handler,final LinkedList tasks,final Bundle gameBundle,final GameManager.RemoveCallback callback){
		self=this;
		this.handler=handler;
		this.tasks=tasks;
		bundle=gameBundle;
		this.callback=callback;
	}
	// Removes the first queued future whose result is the given task.
	public static void removeFinishedTask(UserRemoveTask owner,UserRemoveTask task){
		Iterator iterator=owner.tasks.iterator();
		while(iterator.hasNext()){
			Future future=(Future)iterator.next();
			try{
				// future.get() blocks until each future finishes, so the search waits on every
				// earlier queued future in turn.
				if(future.get()!=task){
					continue;
				}
				// The list is changed behind the iterator only right before the break, so the
				// iterator is never advanced afterwards.
				owner.tasks.remove(future);
			} catch(ExecutionException|InterruptedException|CancellationException e){
				String message=e.getMessage();
				RtLog.log(5,"rt_user_remove_task",message);
				Log.e("rt_user_remove_task",message);
				// A failed or interrupted future is logged and skipped rather than ending the
				// search.
				continue;
			}
			break;
		}
	}
	@Override
	public final void run() {
		started=true;
		boolean success=true;
		GameTable.GameRecord deleteRecord=null;
		String now_temp_dir=bundle.getString("rt_user_game_temp_path");
		String working_dir=bundle.getString("rt_user_game_working_path");
		String user_id=bundle.getString("rt_user_id");
		String game_id=bundle.getString("rt_user_game_id");
		if(now_temp_dir!=null){
			success=FileUtils.delete(new File(now_temp_dir));
			if(!success){
				final Throwable error=new Throwable("temp dir delete failure");
				handler.post(new FailureNotifier(self,error));
				return;
			}
		}
		if(working_dir!=null){
			success=FileUtils.delete(new File(working_dir));
			if(!success){
				final Throwable error=new Throwable("user dir delete failure");
				handler.post(new FailureNotifier(self,error));
				return;
			}
		}
		// Both ids are needed; either one being null leaves deleteRecord null and skips the
		// database step.
		if(user_id!=null&&game_id!=null)
			deleteRecord=DatabaseHelperFactory.gameDao.getGame(user_id,game_id);
		if(deleteRecord!=null){
			deleteRecord.state=1;
			success=DatabaseHelperFactory.gameDao.deleteGame(deleteRecord);
			if(!success){
				final Throwable error=new Throwable("game remove failure");
				handler.post(new FailureNotifier(self,error));
				return;
			}
		}
		handler.post(new RemoveOperationTask(self));
	}
}
