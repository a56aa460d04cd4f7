/*
 * Ties the orientation module's native lifetime to game state changes. Before the 0-to-1 move it
 * records the current rotation from the module's context and then creates the native part. On
 * reaching state 0, or when that move fails, it disables the orientation listener if one exists
 * and destroys the native part.
 */
package global.runtime;

public final class OrientationStateListener implements GameStateSource.StateListener {

    public final OrientationModule module;

    public OrientationStateListener(OrientationModule module) {
        this.module = module;
    }

    @Override
    public void preStateChange(int oldState, int newState) {
        switch (oldState) {
            case 0:
                if (newState == 1) {
                    // The rotation is stored before nativeCreate, so it is already set when the
                    // native part is created.
                    module.orientation = OrientationModule.getRotation(module.context);
                    module.nativeCreate(module.gameSystem.getJNIPtr());
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState) {
        switch (newState) {
            case 0:
                // The listener may never have been created, so it is checked for null before being
                // disabled.
                if (module.orientationListener != null) {
                    module.orientationListener.disable();
                }
                module.nativeDestroy(module.gameSystem.getJNIPtr());
                return;
            default:
                return;
        }
    }

    @Override
    public void onFailure(int oldState, int newState, Throwable error) {
        switch (oldState) {
            case 0:
                if (newState == 1) {
                    // Same cleanup as the state-0 path in onStateChanged, undoing the nativeCreate
                    // from preStateChange.
                    if (module.orientationListener != null) {
                        module.orientationListener.disable();
                    }
                    module.nativeDestroy(module.gameSystem.getJNIPtr());
                    return;
                }
                return;
            default:
                return;
        }
    }
}
