/*
 * Drops the request's key from its futures and requests maps, then reports onRemoveFailure because
 * the game package doesn't exist.
 */
package core;

public final class RemoveMissingTask implements Runnable{
	public final RemoveRequest request;
	public RemoveMissingTask(final RemoveRequest req){
		this.request=req;
	}
	@Override
	public final void run(){
		request.futures.remove(request.key);
		request.requests.remove(request.key);
		request.callback.onRemoveFailure(new Throwable("game package not exists"));
	}
}
