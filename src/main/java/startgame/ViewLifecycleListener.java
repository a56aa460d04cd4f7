/*
 * The start's listener on its game view.
 */
package startgame;

import global.sud.op.runtime.hub.widget.SUDOPGameView;

public final class ViewLifecycleListener implements SUDOPGameView.LifecycleListener {
    public final StartGameTask task;

    public ViewLifecycleListener(StartGameTask task) {
        this.task = task;
    }
}
