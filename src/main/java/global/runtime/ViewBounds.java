/*
 * Plain mutable holder for a safe-area Rect, a window x position, a height and x and y offsets.
 */
package global.runtime;

import android.graphics.Rect;

    public final class ViewBounds {
        public Rect safeArea;
        public int windowX;
        public int height;
        public int offsetX;
        public int offsetY;
    }
