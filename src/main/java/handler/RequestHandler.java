/*
 * Handles the custom commands a game sends (the command name and its bundle); each method returns
 * whether this handler took the command.
 */
package handler;

import android.os.Bundle;

import bridge.Request;

public interface RequestHandler {
    /** An asynchronous command: the result goes to request.callback later. */
    boolean handleRequest(String command, Request request, Bundle bundle);

    /** A synchronous command: the result is pushed before this returns. */
    boolean handleEvent(String command, Request request, Bundle bundle);
}
