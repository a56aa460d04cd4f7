/*
 * Holds an immutable pair of float x and y coordinates.
 */
package global.runtime;

public final class FloatPoint {
    
    public final float pointX;
    public final float pointY;

    public FloatPoint(float x, float y) {
        pointX = x;
        pointY = y;
    }
}
