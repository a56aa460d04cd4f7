/*
 * Tells its listeners when the app comes back to the foreground (state 3): the first activity
 * started after all of the app's activities had stopped. It follows the activities of the
 * Application kept by Utils.
 */
package support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.runtime.util.AppStateListener;
import global.sud.base.utils.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

public final class PingListenerRegistry implements Application.ActivityLifecycleCallbacks {
    public static final int STATE_FOREGROUND = 3;
    /**
     * Construction registers with the Application that Utils.getApp returns; if that is null when
     * the class loads, no callbacks arrive and listeners are never told.
     */
    public static final PingListenerRegistry INSTANCE = new PingListenerRegistry();

    public final CopyOnWriteArrayList<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Counts activities started and not yet stopped; it never drops below 0, so a stop without a
     * matching start cannot make it negative.
     */
    private int started;
    /**
     * Set once the count reaches 0; it starts false, so the app's first launch is not reported as
     * a return to the foreground.
     */
    private boolean wasBackground;

    public PingListenerRegistry() {
        Application app = Utils.getApp();
        if (app != null) {
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        // Example: A stops (count 0, background), then B starts (count 1), and every listener gets
        // state 3 once; a second activity starting (count 2) does not notify again.
        if (started == 1 && wasBackground) {
            wasBackground = false;
            for (AppStateListener listener : listeners) {
                listener.onStateChanged(STATE_FOREGROUND);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0) {
            started--;
        }
        if (started == 0) {
            wasBackground = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
