package global.runtime;

public final class FloatPair {
    public float x;
    public float y;

    public FloatPair(float f, float f2) {
        this.x = f;
        this.y = f2;
    }

    public FloatPair(FloatPair fp) {
        this.x = fp.x;
        this.y = fp.y;
    }
}
