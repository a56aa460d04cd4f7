/*
 * Collects request handlers without duplicates, and on construction installs a CommandListener
 * bound to this registry on the engine handle inside the GameHandleAdapter.
 */
package extension;

import java.util.ArrayList;

import adapter.GameHandleAdapter;
import bridge.CommandListener;
import handler.RequestHandler;

public final class HandlerRegistry {
    public final ArrayList handlers;

    public HandlerRegistry(GameHandleAdapter gameHandleDelegate) {
        handlers = new ArrayList();
        gameHandleDelegate.delegate.setCustomCommandListener(new CommandListener(this));
    }

    /**
     * Synchronized so two concurrent registrations cannot both pass the contains check and add the
     * same handler twice.
     */
    public final synchronized void addHandler(RequestHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }
}
