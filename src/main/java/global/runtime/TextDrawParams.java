/*
 * Immutable bundle of the text, its size, line spacing and Paint used to draw one block of text.
 */
package global.runtime;

import android.graphics.Paint;

public final class TextDrawParams {
    public final String text;
    public final float textSize;
    public final float lineSpacing;
    public final Paint paint;

    public TextDrawParams(String text, float textSize, float lineSpacing, Paint paint) {
        this.text = text;
        this.textSize = textSize;
        this.lineSpacing = lineSpacing;
        this.paint = paint;
    }
}
