/*
 * The view a game start hands the host at once; the game's own view is added into it when the
 * game runs.
 */
package global.sud.op.runtime.hub.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class SUDOPGameView extends FrameLayout {
    /** Follows the view for the start that created it. */
    public interface LifecycleListener {
    }

    public LifecycleListener lifecycleListener;

    public SUDOPGameView(Context context) {
        super(context);
    }

    public void setLifecycleListener(LifecycleListener listener) {
        this.lifecycleListener = listener;
    }
}
