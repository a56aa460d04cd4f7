/*
 * Collects request handlers without duplicates, and on construction installs a CommandListener
 * bound to this registry on the runtime of the delegate, which must be a GameHandleDelegateImpl.
 */
package extension;

import java.util.ArrayList;

import bridge.CommandListener;
import bridge.GameHandleDelegateImpl;
import game.GameHandleDelegate;
import handler.RequestHandler;

public final class HandlerRegistry {
    public final ArrayList handlers;

    public HandlerRegistry(GameHandleDelegate gameHandleDelegate) {
        handlers = new ArrayList();
        ((GameHandleDelegateImpl) gameHandleDelegate).runtime.setCustomCommandListener(new CommandListener(this));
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
