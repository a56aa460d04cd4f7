/*
 * A radial gradient as _applyStyleRadial stores it: start circle (left, top, startRadius), end
 * circle (right, scaleX, endRadius), and the colour stops. The arrays are kept as given.
 */
package global.runtime;

public final class RadialGradientParams {
    public final float left, top, startRadius;
    public final float right, scaleX, endRadius;
    public final float[] stops;
    public final int[] colors;

    public RadialGradientParams(float x0, float y0, float r0, float x1, float y1, float r1,
                                float[] stops, int[] colors) {
        this.left = x0;
        this.top = y0;
        this.startRadius = r0;
        this.right = x1;
        this.scaleX = y1;
        this.endRadius = r1;
        this.stops = stops;
        this.colors = colors;
    }
}
