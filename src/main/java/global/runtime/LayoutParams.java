/*
 * Immutable layout bounds, scale factors, extra float values and int flags for one element. The
 * constructor copies both arrays, so later changes to the caller's arrays do not affect this
 * object. The stored arrays can still be written through the public fields.
 */
package global.runtime;

public final class LayoutParams {
    public final float bottom;
    public final int[] flags;
    public final float left;
    public final float right;
    public final float scaleX;
    public final float scaleY;
    public final float top;
    public final float[] values;

    public LayoutParams(float left, float top, float right, float bottom, float scaleX, float scaleY, float[] values, int[] flags) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        // A null values or flags array throws NullPointerException here.
        this.values = new float[values.length];
        System.arraycopy(values, 0, this.values, 0, values.length);
        this.flags = new int[flags.length];
        System.arraycopy(flags, 0, this.flags, 0, flags.length);
    }
}
