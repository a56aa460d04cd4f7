/*
 * Creates and holds the game's rendering view and finds the Activity window that currently hosts
 * it. The view type selects GameSurfaceView (1) or GameTextureView (2), and both are given the
 * GameViewJNI built here from the game system.
 */
package global.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;

public final class GameViewHolder {
    
    /**
     * A weak reference, so this holder does not keep the host from being garbage collected.
     */
    public final WeakReference hostRef;
    public final GameViewJNI viewJni;
    public View view = null;

    public GameViewHolder(Context context, GameHost host, GameSystemJNI gameSystem, int viewType) {
        hostRef = new WeakReference(host);
        viewJni = new GameViewJNI(gameSystem);
        
        if (viewType == 1) {
            view = new GameSurfaceView(context, host, viewJni);
        } else if (viewType == 2) {
            view = new GameTextureView(context, host, viewJni);
        } else {

            // Any other type, such as 0 or 3, is logged as a warning and falls back to
            // GameSurfaceView, so view is never left null.
            String msg = "no supported game view type:" + viewType + ",use surfaceView insteaded.";
            SUDRuntimeLogJNI.Log(4, "rt_gameview_holder_java", msg);
            Log.w("rt_gameview_holder_java", msg);
            view = new GameSurfaceView(context, host, viewJni);
        }
    }

    public final Window getActivityWindow() {
        Window result;
        // A null window token means the view is not attached to a window, so no Activity is looked
        // up and null is returned.
        if (view.getWindowToken() != null) {

            Context context = view.getContext();
            
            // Unwrap context wrappers until the hosting Activity is found.
            Activity activity = null;
            for (; context instanceof ContextWrapper; context = ((ContextWrapper) context).getBaseContext()) {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                    break;
                }
            }
            // If the chain ends at a non-wrapper context without passing an Activity, the result
            // is null.
            if (activity != null) {
                result = activity.getWindow();
            } else {
                result = null;
            }
        } else {
            result = null;
        }
        return result;
    }
}
