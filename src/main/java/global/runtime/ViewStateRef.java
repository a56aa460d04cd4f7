/*
 * Holds a single reference to a PhoneStateModule.
 */
package global.runtime;

public final class ViewStateRef {
    public final PhoneStateModule viewState;

    public ViewStateRef(PhoneStateModule viewState) {
        this.viewState = viewState;
    }
}
