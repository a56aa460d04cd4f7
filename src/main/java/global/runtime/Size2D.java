/*
 * Immutable pair of a float width and height.
 */
package global.runtime;

public final class Size2D {
    public final float width;
    public final float height;

    public Size2D(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
