/*
 * Plain mutable holder for a Rect with width, height and x and y offsets.
 */
package global.runtime;

import android.graphics.Rect;

    public final class ViewBounds {
        public Rect bounds;
        public int width;
        public int height;
        public int offsetX;
        public int offsetY;
    }
