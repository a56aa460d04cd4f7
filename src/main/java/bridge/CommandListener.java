/*
 * Receives the game's custom commands from the engine handle and offers each to the registry's
 * handlers in order; bundle key "0" holds the command name. A command no handler takes fails.
 */
package bridge;

import android.os.Bundle;

import extension.HandlerRegistry;
import global.runtime.GameStateSource;
import handler.RequestHandler;

public final class CommandListener implements GameStateSource.CustomCommandListener {
    public final HandlerRegistry registry;

    public CommandListener(HandlerRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onCallCustomCommand(GameStateSource.ResultCallback callback, Bundle args) {
        String command = args == null ? null : args.getString("0");
        Request request = new Request(callback);
        for (Object handler : snapshot()) {
            if (((RequestHandler) handler).handleRequest(command, request, args)) {
                return;
            }
        }
        callback.failure("unsupported command " + command);
    }

    @Override
    public void onCallCustomCommandSync(GameStateSource.ResultCallback callback, Bundle args) {
        String command = args == null ? null : args.getString("0");
        Request request = new Request(callback);
        for (Object handler : snapshot()) {
            if (((RequestHandler) handler).handleEvent(command, request, args)) {
                return;
            }
        }
        callback.failure("unsupported command " + command);
    }

    private Object[] snapshot() {
        synchronized (registry) {
            return registry.handlers.toArray();
        }
    }
}
