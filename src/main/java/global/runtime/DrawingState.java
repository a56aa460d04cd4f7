/*
 * One saved set of ModuleContext2DJNI drawing settings, pushed by _saveDrawingStates and popped by
 * _restoreDrawingStates. globalAlpha holds the stroke alpha and shadowColor the stroke blue, as
 * those two methods pair them; alpha holds the context's globalAlpha.
 */
package global.runtime;

import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;

public final class DrawingState {
    public Matrix transform;
    public int globalAlpha, shadowColor, strokeGreen, strokeRed;
    public LinearGradient strokeLinearGradient, fillLinearGradient;
    public BitmapShader strokeBitmapShader, fillBitmapShader;
    public DataRecord strokePattern, fillPattern;
    public int fillAlpha, fillBlue, fillGreen, fillRed;
    public int shadowRed, shadowGreen, shadowBlue, shadowAlpha;
    public float shadowBlur, shadowOffsetX, shadowOffsetY;
    public float lineWidth, fontSize, lineDashOffset, miterLimit, alpha;
    public String lineCap, lineJoin, fontFamily, compositeOperation;
    public boolean fontBold, fontItalic, fontSmallCaps, fontStrike;
    public int textAlign, textBaseline;
    public float[] lineDash;
}
