/*
 * Mutable holder for two floats, with a copy constructor that duplicates another pair's existing
 * values.
 */
package global.runtime;

public final class FloatPair {
    public float x;
    public float y;

    public FloatPair(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public FloatPair(FloatPair fp) {
        this.x = fp.x;
        this.y = fp.y;
    }
}
