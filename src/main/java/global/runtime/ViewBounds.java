/*
 * Plain mutable holder for a safe-area Rect, a window x and y position, and a width and height.
 */
package global.runtime;

import android.graphics.Rect;

    public final class ViewBounds {
        public Rect safeArea;
        public int x;
        public int y;
        public int width;
        public int height;
    }
