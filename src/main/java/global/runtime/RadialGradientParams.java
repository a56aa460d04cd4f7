/*
 * A radial gradient as _applyStyleRadial stores it: start circle (startX, startY, startRadius), end
 * circle (endX, endY, endRadius), and the colour stops. The arrays are kept as given.
 */
package global.runtime;

public final class RadialGradientParams {
    public final float startX, startY, startRadius;
    public final float endX, endY, endRadius;
    public final float[] stops;
    public final int[] colors;

    public RadialGradientParams(float x0, float y0, float r0, float x1, float y1, float r1,
                                float[] stops, int[] colors) {
        this.startX = x0;
        this.startY = y0;
        this.startRadius = r0;
        this.endX = x1;
        this.endY = y1;
        this.endRadius = r1;
        this.stops = stops;
        this.colors = colors;
    }
}
