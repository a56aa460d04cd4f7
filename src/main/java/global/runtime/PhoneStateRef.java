/*
 * Holds a single reference to a PhoneStateModule.
 */
package global.runtime;

public final class PhoneStateRef {
    public final PhoneStateModule viewState;

    public PhoneStateRef(PhoneStateModule viewState) {
        this.viewState = viewState;
    }
}
