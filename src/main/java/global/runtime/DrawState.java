/*
 * Holds one set of drawing settings for a 2D canvas-style renderer: transform, colours and alpha,
 * line and dash style, text layout, compositing, fill and stroke sources, font, shadow and
 * quality. It has no behaviour, and every field is public and mutable. The line cap, line join,
 * miter limit and composite defaults are those of the HTML canvas 2D context.
 */
package global.runtime;

import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;

public final class DrawState {
    
    public Matrix transform = null;
    public int strokeColor = 0;
    public int fillColor = 0;
    public int shadowColor = 0;
    public int shadowBlur = 0;
    public int shadowOffsetX = 0;
    public int shadowOffsetY = 0;
    public int globalAlpha = 255;
    public int strokeAlpha = 255;
    public float lineWidth = 1.0F;
    public float lineScale = 1.0F;
    public String lineCap = "butt";
    public String lineJoin = "miter";
    public float miterLimit = 10.0F;
    /**
     * There is no default dash pattern; lineDash stays null until it is assigned.
     */
    public float[] lineDash;
    public float lineDashOffset = 0.0F;
    public float offsetX = 0.0F;
    public float offsetY = 0.0F;
    public float rotation = 0.0F;
    public int textAlign = 0;
    public int textBaseline = 0;
    public int compositeFlags = 0;
    public int clipFlags = 0;
    public String compositeOperation = "source-over";
    public DataRecord fillStyle;
    public DataRecord strokeStyle;
    public LinearGradient fillGradient;
    public LinearGradient strokeGradient;
    public BitmapShader fillPattern;
    public BitmapShader strokePattern;
    public String fontFamily = "Arial";
    public float fontSize = 40.0F;
    public boolean smoothing = false;
    public boolean dirty = false;
    public boolean clipped = false;
    public boolean shadowEnabled = false;
    public int filter = 0;
    public int quality = 3;
}
