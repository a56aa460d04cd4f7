/*
 * Holds a single reference to a PhoneStateModule.
 */
package global.runtime;

public final class PhoneStateRef {
    public final PhoneStateModule module;

    public PhoneStateRef(PhoneStateModule module) {
        this.module = module;
    }
}
