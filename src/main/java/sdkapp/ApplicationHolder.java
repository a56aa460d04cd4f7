/*
 * Keeps the host Application.
 */
package sdkapp;

import android.app.Application;

public final class ApplicationHolder {
    /**
     * One holder for the process; application stays null until attach runs, and each later attach
     * replaces it.
     */
    public static final ApplicationHolder INSTANCE = new ApplicationHolder();
    public Application application;

    public void attach(Application app) {
        this.application = app;
    }
}
