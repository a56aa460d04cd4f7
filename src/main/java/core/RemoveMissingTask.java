/*
 * Drops the request's key from its futures and requests maps, then reports onRemoveFailure because
 * the game package doesn't exist.
 */
package core;

import RenroNia.DeleteTask;

public final class RemoveMissingTask implements Runnable{
	public final DeleteTask request;
	public RemoveMissingTask(final DeleteTask req){
		this.request=req;
	}
	@Override
	public final void run(){
		request.tasks.remove(request.name);
		request.pending.remove(request.name);
		request.callback.onRemoveFailure(new Throwable("game package not exists"));
	}
}
