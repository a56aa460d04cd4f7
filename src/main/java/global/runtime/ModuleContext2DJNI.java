/*
 * Implements a 2D drawing context whose state values use the HTML canvas 2D API names, drawing
 * with an Android Canvas into a Bitmap. The public fields hold the current style, font, shadow,
 * dash, composite and transform state; setter methods only store values, and each draw call copies
 * that state onto a Paint through _styleSet, _strokeSetting and _setCompositeOperation. A draw
 * call saves the canvas, clips for a non-repeating pattern, optionally opens a globalAlpha layer,
 * draws, then closes the layer and restores the canvas in that order. Paths build up in path,
 * while currentPoint holds the last point mapped through transform. _saveContext and
 * _restoreContext keep a DrawingState stack in step with the canvas save stack, and radial
 * gradients are painted by hand as many clipped circles.
 */
package global.runtime;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Holds one canvas and its backing bitmap; the only constructor is private, and the bitmap stays
 * null until _recreateBuffer receives a non-zero size.
 */
class ModuleContext2DJNI {
    // bitmap和canvas的绑定点
    public Bitmap bitmap;
    // globalAlpha
    public float globalAlpha = 1;

    // 字体库
    public final ModuleRuntimeFontJNI fontRuntime;
    // 字体大小
    public float fontSize = 40;
    // 字体是否为粗体
    public boolean fontBold = false;
    //斜体
    public boolean fontItalic = false;
    //小型大写字母格式
    public boolean fontSmallCaps = false;
    /**
     * Passed to newPaint with the other font flags, saved and restored with the state, and reset
     * to false by _reset.
     */
    public boolean fontStrike = false;
    // 字体族名称
    public String fontFamily = "Arial";
    // textPaint
    public TextPaint textPaint;

    /**
     * Used as a stack: _saveDrawingStates appends, _restoreDrawingStates reads and removes the
     * last element, and _reset clears it.
     */
    public final ArrayList<DrawingState> savedStates = new ArrayList<>();
    /**
     * Used as the phase of the DashPathEffect built in _setDash.
     */
    public float lineDashOffset = 0;
    // 绘图句柄，此句柄有缓存，首次绘制时创建，后续复用
    public Paint paint;
    // 当前path
    public Path path;
    // 当前点
    public FloatPair currentPoint;
    // 当前填充方式
    public Path.FillType fillRule = Path.FillType.WINDING;
    // 线宽
    public float lineWidth = 1;
    // 斜接面限制比例
    public float miterLimit = 10.f;
    // 虚线模式
    public float[] lineDash;
    // 合成方式
    public String compositeOperation = "source-over";
    //combined transformation matrix
    public Matrix transform = new Matrix();
    //画笔使用的渐变
    public LinearGradient fillLinearGradient, strokeLinearGradient;
    //用于填充和描摹的图片着色器
    public BitmapShader fillBitmapShader, strokeBitmapShader;

    // 填充和描摹使用的径向渐变
    public RadialGradientParams fillRadialGradient, strokeRadialGradient;

    // 填充和描摹使用的图案
    public DataRecord fillPattern, strokePattern;

    //画笔的透明度[0-255]
    public int fillAlpha = 255;
    // 画笔蓝色(b)值[0-255]
    public int fillBlue = 0;
    // 画笔绿色(g)值[0-255]
    public int fillGreen = 0;
    // 画笔红色(r)值[0-255]
    public int fillRed = 0;
    // 当前层次
    public int layerCount = -1;
    // 端点样式
    public String lineCap = "butt";
    // 绘制图案圆角样式
    public String lineJoin = "miter";
    // 阴影透明度
    public int shadowAlpha = 0;
    // 阴影蓝色(b)值
    public int shadowBlue = 0;
    // 阴影绿色(g)值
    public int shadowGreen = 0;
    // 阴影红色(r)值
    public int shadowRed = 0;
    // 画笔的透明度[0-255]
    public int strokeAlpha = 255;
    // 画笔蓝色(b)值[0-255]
    public int strokeBlue = 0;
    // 画笔绿色(g)值[0-255]
    public int strokeGreen = 0;
    // 画笔红色(r)值[0-255]
    public int strokeRed = 0;
    // 文本对齐方式
    public int textAlign = 0;
    // 文本基线位置
    public int textBaseline = 3;
    // 阴影模糊量
    public float shadowBlur = 0.f;
    // 阴影到bitmap对象的水平偏移量
    public float shadowOffsetX = 0.f;
    // 阴影到bitmap对象的垂直偏移量
    public float shadowOffsetY = 0.f;
    // 临时位图
    public Bitmap tmpBitmap;
    // 画布
    public final Canvas canvas;

    // 临时offScreen bitmap
    private Bitmap _recreateTmpBitmap(int width, int height) {
        // The field must take the returned object, since _recreateBitmap may recycle the bitmap
        // passed in and hand back a new one.
        tmpBitmap = _recreateBitmap(tmpBitmap, width, height);
        return tmpBitmap;
    }

    /**
     * Returns an ARGB_8888 bitmap of exactly the given size, cleared to transparent, and reuses
     * the passed bitmap when it can; callers must drop their old reference because it may be
     * recycled.
     */
    private static Bitmap _recreateBitmap(Bitmap bitmap, int width, int height) {
        Bitmap recreatedBitmap;

        // No bitmap yet: allocate one, which starts out transparent.
        if (bitmap == null) {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        int oldBitmapWidth = bitmap.getWidth();
        int oldBitmapHeight = bitmap.getHeight();

        // Same size: keep the object and only clear its pixels.
        if (width == oldBitmapWidth && height == oldBitmapHeight) {
            recreatedBitmap = bitmap;
            recreatedBitmap.eraseColor(0);
        } else {
            // getAllocationByteCount and reconfigure exist only from API 19, so older platforms
            // always allocate anew.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // ARGB_8888 needs 4 bytes per pixel, so 100 x 50 needs 20000 bytes; this is int
                // arithmetic, so it only holds while width * height * 4 fits in an int.
                int newAllocSize = width * height * 4;
                int oldAllocSize = bitmap.getAllocationByteCount();

                // Avoid reallocation if the new size is not larger than the old size
                if (newAllocSize > oldAllocSize) {
                    // The old bitmap is recycled before the new one is created, so it must not be
                    // drawn after this call.
                    bitmap.recycle();
                    recreatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                } else {
                    // The existing buffer is large enough: shrinking 200 x 200 (160000 bytes) to
                    // 100 x 100 (40000 bytes) keeps the larger allocation and only changes the
                    // reported size.
                    recreatedBitmap = bitmap;
                    recreatedBitmap.reconfigure(width, height, Bitmap.Config.ARGB_8888);
                    // The pixels are cleared after reconfiguring so earlier drawing does not show
                    // through in the new shape.
                    recreatedBitmap.eraseColor(0);
                }
            } else {
                bitmap.recycle();
                recreatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        }

        return recreatedBitmap;
    }

    /**
     * Implemented in native code; Java has no body for it.
     */
    public static native void NativeInit();

    /**
     * Leaves bitmap, path and textPaint null; currentPoint starts at the origin so _saveCurrentPos
     * can always update it in place.
     */
    private ModuleContext2DJNI(ModuleRuntimeFontJNI fontRuntime) {
        this.canvas = new Canvas();
        this.fontRuntime = fontRuntime;
        this.currentPoint = new FloatPair(0, 0);
    }

    /**
     * Restores every style, font, shadow, dash, composite and transform field to its default and
     * empties the saved-state stack; the text baseline comes from the caller.
     */
    private void _reset(int newTextBaseline) {
        // Drops gradients, shaders and patterns for both fill and stroke, so the default black
        // colors become active again.
        _resetStyle(true);
        _resetStyle(false);

        // Forces _stroke and _fill to build a new Paint, discarding any shader, xfermode, shadow
        // or dash left on the old one; text gets a new paint from the default font.
        paint = null;
        textPaint = null;
        // important,retain path
        if (path != null) {
            path.reset();
            _saveCurrentPos(0, 0);
        }
        if (transform != null) {
            transform.reset();
            // The canvas matrix must follow the field, or later draws would still use the old
            // transform.
            canvas.setMatrix(transform);
        }
        savedStates.clear();

        textAlign = 0;

        textBaseline = newTextBaseline;

        fillRed = 0;
        fillGreen = 0;
        fillBlue = 0;
        fillAlpha = 255;

        strokeRed = 0;
        strokeGreen = 0;
        strokeBlue = 0;
        strokeAlpha = 255;

        shadowRed = 0;
        shadowGreen = 0;
        shadowBlue = 0;
        shadowAlpha = 0;

        shadowBlur = 0.0f;
        shadowOffsetX = 0.0f;
        shadowOffsetY = 0.0f;


        fontFamily = "Arial";
        fontSize = 40;
        lineWidth = 1;
        fontBold = false;
        fontItalic = false;
        fontSmallCaps = false;
        fontStrike = false;
        lineCap = "butt";
        lineJoin = "miter";
        miterLimit = 10.0f;
        lineDash = null;
        lineDashOffset = 0.0f;
        compositeOperation = "source-over";
        globalAlpha = 1.0f;
        fillRule = Path.FillType.WINDING;
        // API 28以下重置画布的裁剪区域
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            canvas.clipPath(
                    new Path(),
                    Region.Op.UNION
            );
        }
    }

    /**
     * Always resets state first, then resizes the backing bitmap; a zero width or height resets
     * state but leaves the old bitmap attached.
     */
    private void _recreateBuffer(float width, float height, int textBaseline) {
        _reset(textBaseline);
        if (width == 0.0f || height == 0.0f) {
            return;
        }
        // Fractional sizes round up, so 100.2 x 50 becomes a 101 x 50 bitmap.
        int widthInt = (int) Math.ceil(width);
        int heightInt = (int) Math.ceil(height);

        bitmap = _recreateBitmap(bitmap, widthInt, heightInt);
        // Reattaches the bitmap because _recreateBitmap may have returned a different object.
        canvas.setBitmap(bitmap);
    }

    /**
     * Lets another context read this one's bitmap as the source of _drawImage.
     */
    private Bitmap _getBitmap() {
        return bitmap;
    }

    /**
     * Adds an arc of the given radius tangent to the line from the current point to (x1, y1) and
     * the line from (x1, y1) to (x2, y2), or a straight line when no such arc exists.
     */
    private void _arcTo(float x1, float y1, float x2, float y2, float radius) {
        // 当前点映射回变换前的坐标，控制点按当前矩阵映射
        if (transform != null) {
            Matrix inversedMatrix = new Matrix();
            // If the matrix cannot be inverted, no mapping is done and all points are used as
            // given.
            if (transform.invert(inversedMatrix)) {
                float[] array = new float[2];
                array[0] = currentPoint.x;
                array[1] = currentPoint.y;
                inversedMatrix.mapPoints(array, array);
                currentPoint.x = array[0];
                currentPoint.y = array[1];
                array[0] = x1;
                array[1] = y1;
                // mapVectors applies only the scale, skew and rotation part of the matrix, not the
                // translation.
                transform.mapVectors(array, array);
                x1 = array[0];
                y1 = array[1];
                array[0] = x2;
                array[1] = y2;
                transform.mapVectors(array, array);
                x2 = array[0];
                y2 = array[1];
            }
        }
        // Starts a new contour at the current point so the arc's connecting line begins there.
        path.moveTo(currentPoint.x, currentPoint.y);

        boolean isWindingClockwise;

        // (tx, ty) points from the corner (x1, y1) back to the current point, and (tx2, ty2) from
        // the corner to (x2, y2).
        float ty = (currentPoint.y - y1);
        float tx = (currentPoint.x - x1);

        // 三点共线或半径为0时，效果等同于lineTo()
        float ty2 = y2 - y1;
        float tx2 = x2 - x1;
        // k1 - k2 is the cross product of the two legs; it is zero when the three points lie on
        // one line.
        float k1 = ty * tx2;
        float k2 = tx * ty2;
        // Float.MIN_VALUE is the smallest positive float, so in effect only an exact zero counts;
        // for points (0,0), (10,0), (20,0) both products are 0 and a line to (10,0) is drawn.
        if (Math.abs(k1 - k2) < Float.MIN_VALUE || 0.0f == radius) {
            _lineTo(x1, y1);
            return;
        }
        // The sign of the cross product is the direction passed to _arc.
        isWindingClockwise = (k1 - k2 < 0);

        float squareDistance0 = ty * ty + tx * tx;
        float squareDistance1 = ty2 * ty2 + tx2 * tx2;
        // Dot product of the two legs, used below to move the tangent points along each leg.
        float acos_b = tx * tx2 + ty * ty2;

        // f and f2 equal radius / (|leg| * sin of the corner angle), so f2 * leg1 + f * leg2 is
        // the circle center relative to the corner, on the angle bisector; for (0,0), (10,0),
        // (10,10) with radius 5 both are 0.5 and the center offset is (-5, 5).
        float f = (float) (radius * Math.sqrt(squareDistance0) / Math.abs(k1 - k2));
        float f2 = (float) (radius * Math.sqrt(squareDistance1) / Math.abs(k1 - k2));

        float ttt1 = (f * acos_b) / (squareDistance0);
        float ttt2 = (f2 * acos_b) / (squareDistance1);

        float x = f2 * tx + f * tx2;
        float y = f2 * ty + f * ty2;

        // Tangent point on the first leg, relative to the corner; in the example the dot product
        // is 0 and it is (-5, 0), which is (5, 0) on the canvas.
        float x0 = (f2 + ttt1) * tx;
        float y0 = (f2 + ttt1) * ty;

        float x1_tangency = (f + ttt2) * tx2;
        float y1_tangency = (f + ttt2) * ty2;

        float start_angle = (float) Math.atan2(y0 - y, x0 - x); // X轴坐标方向，顺时针为正，逆时针为负。
        // In the example the start angle is atan2(-5, 0) = -pi/2 and the end angle is atan2(0, 5)
        // = 0.
        float end_angle = (float) Math.atan2(y1_tangency - y, x1_tangency - x);

        // Shifts the center from corner-relative to canvas coordinates, giving (5, 5) in the
        // example, which _arc draws from (5, 0) to (10, 5).
        x = x + x1;
        y = y + y1;

        _arc(x, y, radius, start_angle, end_angle, isWindingClockwise);
    }

    /**
     * Converts radian angles and direction to Android degrees through _getArcInfo, where pointX is
     * the start angle and pointY the sweep, then appends the arc on the circle's bounding square.
     */
    private void _arc(float x, float y, float radius, float _startAngle, float _endAngle, boolean anticlockwise) {

        RectF r = new RectF();
        r.left = x - radius;
        r.top = y - radius;
        r.right = x + radius;
        r.bottom = y + radius;

        FloatPoint point = _getArcInfo(_startAngle, _endAngle, anticlockwise);
        float currentX;
        float currentY;
        // The end point is at start + sweep degrees; with center (5, 5), radius 5, start -90 and
        // sweep 90 the angle is 0 and the point is (10, 5).
        currentX = (float) (x + radius * Math.cos((float) Math.toRadians(point.pointX + point.pointY)));
        currentY = (float) (y + radius * Math.sin((float) Math.toRadians(point.pointX + point.pointY)));
        // arcTo joins the arc to the previous point with a line. It takes the sweep modulo 360,
        // so for a full turn it draws only that line, and addArc adds the circle itself.
        path.arcTo(r, point.pointX, point.pointY);
        if (Math.abs(point.pointY) >= 360.0f) {
            path.addArc(r, point.pointX, point.pointY);
        }

        // Stored through _saveCurrentPos, so the end point is mapped by the current transform.
        _saveCurrentPos(currentX, currentY);
    }

    /**
     * Creates the path on first use and otherwise empties it, keeping the same Path object.
     */
    private void _beginPath() {
        if (path == null) {
            path = new Path();
        }
        path.reset();
        _saveCurrentPos(0, 0);
    }

    /**
     * Requires an existing path; the current point is not updated.
     */
    private void _closePath() {
        path.close();
    }

    /**
     * Maps a user-space point through transform before storing it, so after translate(10, 20) the
     * point (5, 5) is saved as (15, 25); the null branch stores the point unmapped.
     */
    private void _saveCurrentPos(float x, float y) {
        //maybe the curent point is null here
        if (currentPoint == null) {
            currentPoint = new FloatPair(x, y);
        } else {
            if (transform != null) {
                float[] tmpOutput = new float[2];
                float[] pts = new float[2];
                pts[0] = x;
                pts[1] = y;
                transform.mapPoints(tmpOutput, pts);
                x = tmpOutput[0];
                y = tmpOutput[1];
            }
            currentPoint.x = x;
            currentPoint.y = y;
        }
    }

    /**
     * Path methods require that path already exists, which _beginPath or _rect guarantee.
     */
    private void _moveTo(float x, float y) {
        path.moveTo(x, y);
        _saveCurrentPos(x, y);
    }

    private void _lineTo(float x, float y) {
        path.lineTo(x, y);
        _saveCurrentPos(x, y);
    }

    private void _quadraticCurveTo(float cpx, float cpy, float x, float y) {
        path.quadTo(cpx, cpy, x, y);
        _saveCurrentPos(x, y);
    }

    private void _bezierCurveTo(float cp1x, float cp1y, float cp2x, float cp2y, float x, float y) {
        path.cubicTo(cp1x, cp1y, cp2x, cp2y, x, y);
        _saveCurrentPos(x, y);
    }

    /**
     * Strokes the current path with the stroke style; both paint and path are created if missing
     * so stroking before any path call draws nothing instead of failing.
     */
    private void _stroke() {
        if (paint == null) {
            paint = new Paint();
        }
        if (path == null) {
            path = new Path();
        }

        paint.setAntiAlias(true);
        _strokeSetting(paint);

        canvas.save();
        RectF clipRect = new RectF();
        // The path's bounding box serves both as the pattern clip area and as the bounds of the
        // alpha layer.
        path.computeBounds(clipRect, false);
        _setClipRegion(clipRect, false);
        _setCurrentLayerAlpha(clipRect);

        if (strokeRadialGradient != null) {
            _drawRadialGradient(false, null, path, paint, null);
        } else {
            canvas.drawPath(path, paint);
        }

        // The layer must be closed before canvas.restore: restoreToCount returns to the count just
        // before the layer, and restore then pops the save made above, which also removes the
        // pattern clip.
        _restoreLayer();

        canvas.restore();
    }

    private void _setStrokeCap(Paint paint) {

        switch (lineCap) {
            case "butt":
                paint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case "round":
                paint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case "square":
                paint.setStrokeCap(Paint.Cap.SQUARE);
                break;
        }
    }

    // 设置线条连接样式
    private void _setStrokeJoin(Paint paint) {

        switch (lineJoin) {
            case "miter":
                paint.setStrokeJoin(Paint.Join.MITER);
                break;
            case "bevel":
                paint.setStrokeJoin(Paint.Join.BEVEL);
                break;
            case "round":
                paint.setStrokeJoin(Paint.Join.ROUND);
                break;
        }
    }

    /**
     * Fills the current path with the fill style and shadow, without anti-aliasing, clipping a
     * non-repeating pattern to its tile.
     */
    private void _fill() {
        if (paint == null) {
            paint = new Paint();
        }
        if (path == null) {
            path = new Path();
        }

        paint.setAntiAlias(false);
        // Solid color, linear gradient or bitmap shader goes onto the paint; for a radial gradient
        // the paint is left as is and colored per circle later.
        _styleSet(paint, true);

        paint.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, Color.argb(shadowAlpha, shadowRed, shadowGreen, shadowBlue));

        paint.setStyle(Paint.Style.FILL);
        _setCompositeOperation(paint);

        canvas.save();

        RectF fillRect = new RectF();
        path.computeBounds(fillRect, false);
        _setCurrentLayerAlpha(fillRect);
        _setClipRegion(fillRect, true);
        if (fillRadialGradient != null) {
            _drawRadialGradient(true, null, path, paint, null);
        } else {
            canvas.drawPath(path, paint);
        }
        _restoreLayer();

        canvas.restore();
        // The shared paint goes back to source-over so a later _stroke, which sets no xfermode,
        // does not inherit this fill's composite mode.
        _resetCompositeOperation(paint);
    }

    /**
     * Opens an alpha layer over rect when globalAlpha differs from 1, and records its save count
     * in layerCount; every call must be matched by _restoreLayer.
     */
    private void _setCurrentLayerAlpha(RectF rect) {
        if (Math.abs(globalAlpha - 1.0f) < Float.MIN_VALUE) {
            return;
        }
        // From API 21 the overload without save flags is used; older platforms pass ALL_SAVE_FLAG.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layerCount = canvas.saveLayerAlpha(rect, (int) (globalAlpha * 255));
        } else {
            layerCount = canvas.saveLayerAlpha(rect, (int) (globalAlpha * 255), Canvas.ALL_SAVE_FLAG);
        }
    }

    /**
     * Does nothing when no layer is open, and sets layerCount back to -1 so calling it twice is
     * harmless.
     */
    private void _restoreLayer() {
        if (layerCount < 0) {
            return;
        }
        canvas.restoreToCount(layerCount);
        layerCount = -1;
    }

    /**
     * Only stored; _setStrokeCap applies it on the next stroke.
     */
    private void _setLineCap(String lineCap) {
        this.lineCap = lineCap;
    }

    private void _setLineJoin(String lineJoin) {
        this.lineJoin = lineJoin;

    }

    /**
     * Only stored; _setCompositeOperation turns it into a PorterDuff mode on the next draw.
     */
    private void _setGlobalCompositeOperation(String compositeOperation) {
        this.compositeOperation = compositeOperation;
    }

    private void _setGlobalAlpha(float alpha) {
        this.globalAlpha = alpha;
    }

    /**
     * Maps the composite name to a PorterDuff mode; names not listed, such as "copy" or
     * "multiply", fall back to SRC_OVER.
     */
    private void _setCompositeOperation(Paint paint) {
        PorterDuff.Mode xfermode;
        switch (compositeOperation) {
            case "darken":
                xfermode = PorterDuff.Mode.DARKEN;
                break;
            case "destination-atop":
                xfermode = PorterDuff.Mode.DST_ATOP;
                break;
            case "destination-in":
                xfermode = PorterDuff.Mode.DST_IN;
                break;
            case "destination-out":
                xfermode = PorterDuff.Mode.DST_OUT;
                break;
            case "destination-over":
                xfermode = PorterDuff.Mode.DST_OVER;
                break;
            case "lighten":
                xfermode = PorterDuff.Mode.LIGHTEN;
                break;
            case "overlay":
                xfermode = PorterDuff.Mode.OVERLAY;
                break;
            case "screen":
                xfermode = PorterDuff.Mode.SCREEN;
                break;
            case "source-atop":
                xfermode = PorterDuff.Mode.SRC_ATOP;
                break;
            case "source-in":
                xfermode = PorterDuff.Mode.SRC_IN;
                break;
            case "source-out":
                xfermode = PorterDuff.Mode.SRC_OUT;
                break;
            case "xor":
                xfermode = PorterDuff.Mode.XOR;
                break;
            case "source-over":
            default:
                xfermode = PorterDuff.Mode.SRC_OVER;
                break;
        }
        paint.setXfermode(new PorterDuffXfermode(xfermode));
    }

    /**
     * Null-safe, since the shared paint may not exist yet.
     */
    private void _resetCompositeOperation(Paint paint) {
        if (paint == null) {
            return;
        }
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    /**
     * Pushes a DrawingState and a canvas save together so that _restoreContext can pop both in
     * step.
     */
    private void _saveContext() {
        _saveDrawingStates();
        canvas.save();
    }

    /**
     * Copies the current style state into a new DrawingState and pushes it; the transform is
     * copied into a new Matrix so later pre* calls do not alter the saved one.
     */
    private void _saveDrawingStates() {
        DrawingState state = new DrawingState();
        state.transform = new Matrix(transform);

        // strokeAlpha goes into state.globalAlpha, strokeBlue into state.shadowColor and
        // globalAlpha into state.alpha; _restoreDrawingStates reads them back with the same
        // pairing, so both methods must change together.
        state.globalAlpha = strokeAlpha;

        state.shadowColor = strokeBlue;

        state.strokeGreen = strokeGreen;

        state.strokeRed = strokeRed;

        // Gradients, shaders, patterns and the dash array are saved by reference; _setLineDash
        // always allocates a new array, so a saved dash is not altered later. The radial
        // gradients, path, current point and fill rule are not part of the saved state.
        state.strokeLinearGradient = strokeLinearGradient;

        state.strokeBitmapShader = strokeBitmapShader;

        state.strokePattern = strokePattern;

        state.fillAlpha = fillAlpha;

        state.fillBlue = fillBlue;

        state.fillGreen = fillGreen;

        state.fillRed = fillRed;

        state.fillLinearGradient = fillLinearGradient;

        state.fillBitmapShader = fillBitmapShader;

        state.fillPattern = fillPattern;

        state.shadowRed = shadowRed;

        state.shadowGreen = shadowGreen;

        state.shadowBlue = shadowBlue;

        state.shadowAlpha = shadowAlpha;

        state.shadowBlur = shadowBlur;

        state.shadowOffsetX = shadowOffsetX;

        state.shadowOffsetY = shadowOffsetY;

        state.lineWidth = lineWidth;

        state.lineCap = lineCap;

        state.lineJoin = lineJoin;

        state.fontFamily = fontFamily;

        state.fontSize = fontSize;

        state.fontBold = fontBold;

        state.fontItalic = fontItalic;

        state.fontSmallCaps = fontSmallCaps;

        state.fontStrike = fontStrike;

        state.textAlign = textAlign;

        state.textBaseline = textBaseline;

        state.lineDashOffset = lineDashOffset;

        state.lineDash = lineDash;

        state.miterLimit = miterLimit;

        state.compositeOperation = compositeOperation;

        state.alpha = globalAlpha;

        savedStates.add(state);
    }

    /**
     * A fresh canvas has a save count of 1, so a restore without a matching save leaves the canvas
     * and the state stack untouched.
     */
    private void _restoreContext() {
        if (canvas.getSaveCount() > 1) {
            canvas.restore();
            _restoreDrawingStates();
        }
    }

    /**
     * Pops the most recent DrawingState back into the fields; an empty stack leaves everything as
     * is.
     */
    private void _restoreDrawingStates() {
        int stateSize = savedStates.size();
        if (stateSize <= 0) {
            return;
        }

        DrawingState state = savedStates.get(stateSize - 1);
        // A copy again, so changing the transform later does not modify the popped state object.
        transform = new Matrix(state.transform);

        // 同步画布矩阵
        canvas.setMatrix(transform);

        strokeAlpha = state.globalAlpha;

        strokeBlue = state.shadowColor;

        strokeGreen = state.strokeGreen;

        strokeRed = state.strokeRed;

        strokeLinearGradient = state.strokeLinearGradient;

        strokeBitmapShader = state.strokeBitmapShader;

        strokePattern = state.strokePattern;

        fillAlpha = state.fillAlpha;

        fillBlue = state.fillBlue;

        fillGreen = state.fillGreen;

        fillRed = state.fillRed;

        fillLinearGradient = state.fillLinearGradient;

        fillBitmapShader = state.fillBitmapShader;

        fillPattern = state.fillPattern;

        shadowRed = state.shadowRed;

        shadowGreen = state.shadowGreen;

        shadowBlue = state.shadowBlue;

        shadowAlpha = state.shadowAlpha;

        shadowBlur = state.shadowBlur;

        shadowOffsetX = state.shadowOffsetX;

        shadowOffsetY = state.shadowOffsetY;

        lineWidth = state.lineWidth;

        lineCap = state.lineCap;

        lineJoin = state.lineJoin;

        fontFamily = state.fontFamily;

        fontSize = state.fontSize;

        fontBold = state.fontBold;

        fontItalic = state.fontItalic;

        fontSmallCaps = state.fontSmallCaps;

        fontStrike = state.fontStrike;
        // The text paint is rebuilt at once from the restored font fields, with the size cast to
        // int.
        textPaint = fontRuntime.newPaint(fontFamily, (int) fontSize, fontBold, fontItalic, fontSmallCaps, fontStrike);

        textAlign = state.textAlign;

        textBaseline = state.textBaseline;

        lineDashOffset = state.lineDashOffset;

        lineDash = state.lineDash;

        miterLimit = state.miterLimit;

        compositeOperation = state.compositeOperation;

        globalAlpha = state.alpha;

        // 移除最后保存的状态
        savedStates.remove(stateSize - 1);
    }

    /**
     * Adds a closed clockwise rectangle contour, creating the path if needed, and leaves the
     * current point at the bottom-left corner: rect(10, 20, 30, 40) sets it to (10, 60) before
     * mapping.
     */
    private void _rect(float x, float y, float w, float h) {
        if (path == null) {
            _beginPath();
        }
        path.addRect(x, y, x + w, y + h, Path.Direction.CW);

        _saveCurrentPos(x, y + h);
    }

    /**
     * Priority is linear gradient, then bitmap shader, then solid color; when a radial gradient is
     * active no color is set here, because _drawRadialGradient sets the color per circle. A shader
     * left on the paint by an earlier style is dropped first.
     */
    private void _styleSet(Paint paint, boolean fill) {
        if (paint != null) {
            paint.setShader(null);
            if (fill) {
                if (fillLinearGradient != null) {
                    paint.setShader(fillLinearGradient);
                } else if (fillBitmapShader != null) {
                    paint.setShader(fillBitmapShader);
                } else if (fillRadialGradient == null) {
                    paint.setARGB(fillAlpha, fillRed, fillGreen, fillBlue);
                }
            } else {
                if (strokeLinearGradient != null) {
                    paint.setShader(strokeLinearGradient);
                } else if (strokeBitmapShader != null) {
                    paint.setShader(strokeBitmapShader);
                } else if (strokeRadialGradient == null) {
                    paint.setARGB(strokeAlpha, strokeRed, strokeGreen, strokeBlue);
                }
            }
        }

    }

    /**
     * CLEAR sets the covered pixels to transparent whatever the style, globalAlpha or shadow; the
     * canvas matrix and current clip still apply.
     */
    private void _clearRect(float x, float y, float w, float h) {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        canvas.drawRect(x, y, x + w, y + h, paint);
    }

    /**
     * Only "nonzero" and "evenodd" change the stored rule; any other string keeps the previous
     * one.
     */
    private void _clip(String fillRule) {
        switch (fillRule) {
            case "nonzero":
                this.fillRule = Path.FillType.WINDING;
                break;
            case "evenodd":
                this.fillRule = Path.FillType.EVEN_ODD;
                break;
        }
        if (path == null) {
            return;
        }
        path.setFillType(this.fillRule);
        // The clip intersects the existing clip and stays until a canvas restore, normally through
        // _restoreContext.
        canvas.clipPath(path);
    }

    /**
     * Turns radian start and end angles plus a direction into a start angle in degrees (pointX)
     * and a sweep in degrees (pointY) clamped to ±360; 0 to pi/2 clockwise gives (0, 90).
     */
    private FloatPoint _getArcInfo(float startAngle, float endAngle, boolean anticlockwise) {
        // Decided before the angles are reduced, so a span over a full turn is not lost: 0 to 7
        // rad reduces the end to about 0.717, adds 2pi back, and the sweep of about 401 is clamped
        // to 360.
        boolean drawLargeArc = (endAngle - startAngle > 2 * Math.PI);
        boolean drawLargeReverseArc = (startAngle - endAngle > 2 * Math.PI);

        // Only angles above 2pi are reduced; negative angles are kept as they are.
        if (startAngle > 2 * Math.PI) {
            startAngle %= (float) (2 * Math.PI);
        }
        if (endAngle > 2 * Math.PI) {
            endAngle %= (float) (2 * Math.PI);
        }

        // Anticlockwise with the end past the start moves the start up a turn: 0 to pi/2
        // anticlockwise gives start 360 and sweep -270.
        if (anticlockwise) {
            if (drawLargeReverseArc || endAngle > startAngle) {
                startAngle = (float) (startAngle + 2 * Math.PI);
            }
        } else if (drawLargeArc || startAngle > endAngle) {
            endAngle += (float) (2 * Math.PI);
        }
        float startDegree = (float) Math.toDegrees(startAngle);
        float sweepDegree = (float) Math.toDegrees(endAngle) - startDegree;

        if (sweepDegree < -360.0f) {
            sweepDegree = -360.0f;
        } else if (sweepDegree > 360.0f) {
            sweepDegree = 360.0f;
        }

        //in android degree rotate clockwise from x-axis
        return new FloatPoint(startDegree, sweepDegree);
    }

    /**
     * Builds an elliptical arc in an unrotated oval, rotates it about the center, joins it to the
     * path with a line to the rotated start point, then appends it and continues from its end.
     */
    private void _ellipse(float x, float y, float radiusX, float radiusY, float rotation, float _startAngle, float _endAngle, boolean anticlockwise) {
        RectF r = new RectF();
        r.left = x - radiusX;
        r.top = y - radiusY;
        r.right = x + radiusX;
        r.bottom = y + radiusY;

        FloatPoint arcPoint = _getArcInfo(_startAngle, _endAngle, anticlockwise);
        float startAngle = arcPoint.pointX;
        // Holds the sweep in degrees returned by _getArcInfo, not an end angle.
        float endAngle = arcPoint.pointY;

        Path ellipticalArcPath = new Path();
        ellipticalArcPath.arcTo(r, startAngle, endAngle);
        // arcTo takes the sweep modulo 360, so a full turn is added with addArc.
        if (Math.abs(endAngle) >= 360.0f) {
            ellipticalArcPath.addArc(r, startAngle, endAngle);
        }

        Matrix matrix = new Matrix();
        // Rotation arrives in radians and is turned into degrees around the ellipse center (x, y).
        matrix.setRotate((float) Math.toDegrees(rotation), x, y);

        ellipticalArcPath.transform(matrix);


        float pre_ellipticalArc_x;
        float pre_ellipticalArc_y;

        float pre_ellipticalArc_x_0 = (float) (x + radiusX * Math.cos((float) Math.toRadians(startAngle)));
        float pre_ellipticalArc_y_0 = (float) (y + radiusY * Math.sin((float) Math.toRadians(startAngle)));
        float[] src = new float[2];
        float[] pts = new float[2];
        pts[0] = pre_ellipticalArc_x_0;
        pts[1] = pre_ellipticalArc_y_0;
        matrix.mapPoints(src, pts);

        pre_ellipticalArc_x = src[0];
        pre_ellipticalArc_y = src[1];
        path.lineTo(pre_ellipticalArc_x, pre_ellipticalArc_y);

        // End point at start + sweep degrees on the unrotated ellipse, rotated by the same matrix
        // below.
        float pre_ellipticalArc_endPoint_x = (float) (x + radiusX * Math.cos((float) Math.toRadians(startAngle + endAngle)));
        float pre_ellipticalArc_endPoint_y = (float) (y + radiusY * Math.sin((float) Math.toRadians(startAngle + endAngle)));

        float outPoint[] = new float[2];
        float inPoint[] = new float[2];
        inPoint[0] = pre_ellipticalArc_endPoint_x;
        inPoint[1] = pre_ellipticalArc_endPoint_y;
        matrix.mapPoints(outPoint, inPoint);

        _saveCurrentPos(outPoint[0], outPoint[1]);

        //add ellipticalArcPath
        path.addPath(ellipticalArcPath);
        // A new contour starts at the stored end point so later segments continue from the arc's
        // end.
        path.moveTo(currentPoint.x, currentPoint.y);
    }

    //init the text Paint if it is null
    private void _createTextPaintIfNeeded() {
        if (textPaint == null) {
            textPaint = fontRuntime.newPaint(fontFamily, (int) fontSize, fontBold, fontItalic, fontSmallCaps, fontStrike);
        }
    }

    // 根据图案的重复方式裁剪绘制区域，"repeat" 时不裁剪
    private void _setClipRegion(RectF area, boolean fill) {
        // No pattern on the requested side means nothing to limit.
        DataRecord pattern = fill ? fillPattern : strokePattern;
        if (null == pattern && fill || null == pattern && !fill) {
            return;
        }
        String repeatMode = fill ? fillPattern.name : strokePattern.name;
        if (repeatMode.equals("repeat")) {
            return;
        }
        RectF rectF = new RectF(area.left, area.top, area.right, area.bottom);

        // kind and slot supply the tile width and height.
        float textureWidth = fill ? fillPattern.kind : strokePattern.kind;
        float textureHeight = fill ? fillPattern.slot : strokePattern.slot;

        // The tile size is capped at the area size, so the clip never exceeds the drawn shape.
        textureHeight = Math.min(textureHeight, area.bottom - area.top);
        textureWidth = Math.min(textureWidth, area.right - area.left);
        // bottom and right are set as absolute values measured from the origin: area (0, 0, 300,
        // 200) with a 100 x 50 tile and no-repeat clips to (0, 0, 100, 50). Unknown modes clip to
        // the whole area.
        switch (repeatMode) {
            case "no-repeat":
                rectF.bottom = textureHeight;
                rectF.right = textureWidth;
                break;
            case "repeat-x":
                rectF.bottom = textureHeight;
                break;
            case "repeat-y":
                rectF.right = textureWidth;
                break;
        }
        // Intersects the current clip; the caller's canvas.restore removes it.
        canvas.clipRect(rectF);
    }

    /**
     * Finds the color stop to start interpolating from; with stops [0, 0.5, 1] and target 0.7 the
     * ascending scan returns 1 and the inner, descending scan returns 2. An empty stops array
     * makes the ascending branch return -1.
     */
    private int _getColorStarIndex(float target, float[] stops, boolean inner) {
        if (inner) {
            for (int i = stops.length - 1; i >= 0; i--) {
                if (stops[i] < target) {
                    if (i == (stops.length - 1)) {
                        return i;
                    } else {
                        return i + 1;
                    }
                }
            }
            return 0;
        } else {
            for (int i = 0; i <= stops.length - 1; i++) {
                if (stops[i] > target) {
                    if (i == 0) {
                        return i;
                    } else {
                        return i - 1;
                    }
                }
            }
            return stops.length - 1;
        }
    }

    /**
     * True only if all four rectangle corners lie inside or on the circle; the first test rejects
     * quickly when the circle's bounding box does not cover the rectangle. Circle (0, 0) radius 10
     * contains rect (-5, -5, 5, 5), since each corner is at squared distance 50, not over 100.
     */
    private boolean _isRectInCircle(float circleX, float circleY, float circleRadius, RectF rect) {
        if (circleX - circleRadius > rect.left
                || circleX + circleRadius < rect.right
                || circleY - circleRadius > rect.top
                || circleY + circleRadius < rect.bottom) {
            return false;
        }
        float r2 = circleRadius * circleRadius;
        float d1 = (circleX - rect.left) * (circleX - rect.left) + (circleY - rect.top) * (circleY - rect.top);
        if (d1 > r2) {
            return false;
        }
        float d2 = (circleX - rect.left) * (circleX - rect.left) + (circleY - rect.bottom) * (circleY - rect.bottom);
        if (d2 > r2) {
            return false;
        }
        float d3 = (circleX - rect.right) * (circleX - rect.right) + (circleY - rect.top) * (circleY - rect.top);
        if (d3 > r2) {
            return false;
        }
        return !((circleY - rect.bottom) * (circleY - rect.bottom) + (circleX - rect.right) * (circleX - rect.right) > r2);
    }

    /**
     * Bisects the gradient parameter between r0 and r1 for the point where the interpolated circle
     * just contains rect, and returns r1 once the range is under 0.0001; starting from -20..20
     * that takes about 19 halvings. A null rect gives 0.
     */
    private float _getCircleCotainRectNearestValue(RectF rect, RadialGradientParams params,
                                                   float r0, float r1) {
        if (null == rect) {
            return 0.f;
        }
        float half = (r0 + r1) / 2;
        float r = params.startRadius + half * (params.endRadius - params.startRadius);
        float x = params.startX + half * (params.endX - params.startX);
        float y = params.startY + half * (params.endY - params.startY);
        // Whether the radius grows with the parameter decides which half to keep: for a growing
        // circle, containment at the midpoint means the answer lies at or below it.
        boolean larger = (params.endRadius - params.startRadius) > 0;
        boolean contain = _isRectInCircle(x, y, r, rect);
        if (Math.abs(r0 - r1) < 0.0001) {
            return r1;
        }
        if (contain) {
            if (!larger) {
                r0 = half;
            }
            if (larger) {
                r1 = half;
            }
        } else {
            if (larger) {
                r0 = half;
            }
            if (!larger) {
                r1 = half;
            }
        }
        return _getCircleCotainRectNearestValue(rect, params, r0, r1);
    }

    /**
     * Picks the region a radial gradient covers: the given rect, else the path bounds, else a text
     * box, else null.
     */
    private RectF _calculateRectRegion(RectF area, Path path, TextDrawParams text) {
        if (null != area) {
            return area;
        }
        RectF generate = new RectF();
        if (null != path) {
            path.computeBounds(generate, false);
        } else if (null != text) {
            // textSize and lineSpacing serve as the drawing x and baseline y, as the drawText call
            // in _drawRadialGradient also shows.
            generate.left = text.textSize;
            generate.top = text.paint.getFontMetrics().top + text.lineSpacing;
            // ascent is negative, so descent - ascent is the line height; with baseline 100, top
            // -38, ascent -35 and descent 9 the box runs from 62 to 144.
            generate.bottom = text.paint.getFontMetrics().descent - text.paint.getFontMetrics().ascent + text.lineSpacing;
            generate.right = generate.left + text.paint.measureText(text.text);
        } else {
            return null;
        }
        return generate;
    }


    /**
     * Paints a radial gradient by stepping the interpolation parameter by 0.01, clipping to each
     * interpolated circle and redrawing the whole shape in the color interpolated from the stops.
     */
    private void _drawRadialGradient(boolean fill, RectF rect, Path path, Paint fillPaint, TextDrawParams text) {
        //如果需要填充，而且填充没有渐变，直接返回
        if ((fill && fillRadialGradient == null) || (!fill && strokeRadialGradient == null)) {
            return;
        }
        canvas.save();
        Path circle = new Path();

        RadialGradientParams params = fill ? fillRadialGradient : strokeRadialGradient;

        // whether circle is large in end circle
        boolean end = ((params.endY - params.endRadius) <= (params.startY - params.startRadius))
                && ((params.endX - params.endRadius) <= (params.startX - params.startRadius))
                && ((params.endY + params.endRadius) >= (params.startY + params.startRadius))
                && ((params.endX + params.endRadius) >= (params.startX + params.startRadius));
        // The parameter where the interpolated radius reaches 0: radii 10 and 50 give -0.25. Equal
        // radii never reach 0, so the walk ends at 20, the upper bound the bisection searches to.
        float multiple = params.startRadius == params.endRadius ? 20.0f
                : (params.startRadius) / (params.startRadius - params.endRadius);
        RectF clip = _calculateRectRegion(rect, path, text);
        // Parameter where the interpolated circle first covers the drawn region, from the
        // bisection above.
        float start_param = _getCircleCotainRectNearestValue(clip, params, -20.0f, 20.f);
        float end_param;
        // The walk runs between the zero-radius point and 0.1 beyond the covering point; the swap
        // below and the direction of the step then depend on end.
        if (multiple > 0) {
            end_param = start_param - 0.1f;
            start_param = multiple;
        } else {
            start_param = start_param + 0.1f;
            end_param = multiple;
        }
        if (!end) {
            float tmp = start_param;
            start_param = end_param;
            end_param = tmp;
        }
        int a, b, r, g;
        float x, y, width;
        float lastWidth = -1.0f, lastY = -1.0f, lastX = -1.0f;
        // With a step of 0.01, a range of 2 means about 200 clip-and-draw passes.
        float step = end ? -0.01f : 0.01f;
        for (; end ? (start_param >= end_param) : (start_param <= end_param); start_param += step) {
            x = params.startX + start_param * (params.endX - params.startX);
            y = params.startY + start_param * (params.endY - params.startY);
            width = params.startRadius + start_param * (params.endRadius - params.startRadius);
            //半径不大于0、圆心越界或与上一个圆几乎相同时跳过
            if (width <= 0 || x < 0 || y < 0 || (Math.abs(x - lastX) < 0.5f && Math.abs(y - lastY) < 0.5f &&
                    Math.abs(width - lastWidth) < 0.5f
            )) {
                continue;
            }

            float[] stops = params.stops;

            int startIndex = _getColorStarIndex(start_param, stops, end);
            int start_color = params.colors[startIndex];
            float mulColor;
            int end_color;
            // The second color is the neighbouring stop in the walking direction, clamped to the
            // stop range; a parameter below 0 or above 1 pins it to the first or last stop.
            int endIndex = end ? (startIndex - 1) : (startIndex + 1);
            if (endIndex < 0 || start_param < 0) {
                endIndex = 0;
            }
            if (endIndex >= stops.length - 1 || start_param > 1) {
                endIndex = (stops.length - 1);
            }
            end_color = params.colors[endIndex];
            mulColor = 1.0f;
            if (startIndex != endIndex) {
                // Fraction between the two stops: stops [0, 1], red to blue, parameter 0.25 gives
                // 0.25, so red is 255 - 255 * 0.25 = 191 and blue 63.
                mulColor = Math.abs(start_param - stops[startIndex]) / Math.abs(stops[startIndex] - stops[endIndex]);
            }
            lastWidth = width;
            lastX = x;
            lastY = y;
            a = (int) (Color.alpha(start_color) + (Color.alpha(end_color) - Color.alpha(start_color)) * mulColor);
            r = (int) (Color.red(start_color) + (Color.red(end_color) - Color.red(start_color)) * mulColor);
            g = (int) (Color.green(start_color) + (Color.green(end_color) - Color.green(start_color)) * mulColor);
            b = (int) (Color.blue(start_color) + (Color.blue(end_color) - Color.blue(start_color)) * mulColor);

            fillPaint.setColor(Color.argb(a, r, g, b));

            circle.reset();
            circle.addCircle(x, y, width, Path.Direction.CW);
            // The clip is not undone between passes, so each circle is intersected with all
            // earlier ones; the single save and restore around the loop removes them all.
            canvas.clipPath(circle);

            if (rect != null) {
                canvas.drawRect(rect, fillPaint);
            } else if (path != null) {
                canvas.drawPath(path, fillPaint);
            } else if (text != null) {
                if (null != clip) {
                    canvas.clipRect(clip);
                }
                canvas.drawText(text.text, text.textSize, text.lineSpacing, fillPaint);
            }
        }
        canvas.restore();
        return;
    }

    /**
     * Uses a local paint so the shared paint used by _fill and _stroke is not modified.
     */
    private void _fillRect(float x, float y, float w, float h) {
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        _styleSet(paint, true);
        paint.setStyle(Paint.Style.FILL);

        _setCompositeOperation(paint);

        paint.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, Color.argb(shadowAlpha, shadowRed, shadowGreen, shadowBlue));

        canvas.save();

        RectF rect = new RectF(x, y, x + w, y + h);

        // Pattern clip and alpha layer both use the rectangle; the clip sits inside the save made
        // just above.
        _setClipRegion(rect, true);
        _setCurrentLayerAlpha(rect);
        if (fillRadialGradient != null) {
            _drawRadialGradient(true, rect, null, paint, null);
        } else {
            canvas.drawRect(rect, paint);
        }
        _restoreLayer();

        canvas.restore();

    }

    /**
     * A negative maxWidth sets the text scale to 0 so nothing shows; otherwise text wider than
     * maxWidth is squeezed, e.g. 200 px into 150 px gives 0.75.
     */
    private void _scaleX(TextPaint paint, String text, float maxWidth) {
        if (maxWidth < 0) {
            paint.setTextScaleX(0.f);
        } else {
            // Measured with the cached textPaint, whose scale is back at 1 between draws, so this
            // is the unscaled width.
            float realTextWidth = _measureText(text);
            if (realTextWidth - maxWidth > Float.MIN_VALUE) {
                paint.setTextScaleX(maxWidth / realTextWidth);
            }
        }
    }

    /**
     * Fills text at (x, y) with the fill style, shadow, alignment, baseline, optional width limit,
     * globalAlpha and composite mode.
     */
    private void _fillText(String text, float x, float y, float maxWidth, boolean hasMaxWidth) {
        _createTextPaintIfNeeded();

        // The alpha layer covers the whole canvas because text bounds are not computed here.
        final RectF canvasRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        _setCurrentLayerAlpha(canvasRect);

        //style set
        _styleSet(textPaint, true);

        textPaint.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, Color.argb(shadowAlpha, shadowRed, shadowGreen, shadowBlue));

        textPaint.setStyle(Paint.Style.FILL);

        if (hasMaxWidth) {
            _scaleX(textPaint, text, maxWidth);
        }

        float draw_y, draw_x;

        FloatPair point = _convertDrawPoint(new FloatPair(x, y), text);
        // Subtracting the descent cancels the one _convertDrawPoint adds for baseline 3, so text
        // sits on y; with ascent -30 and descent 8, baseline 0 moves the text down 30 so its top
        // is at y, and baseline 1 moves it down 11.
        draw_y = point.y - textPaint.getFontMetrics().descent;
        draw_x = point.x;

        _setCompositeOperation(textPaint);

        if (fillRadialGradient != null) {
            //add for radialGaient
            _drawRadialGradient(true, null, null, textPaint, new TextDrawParams(text, draw_x, draw_y, textPaint));
        } else {
            canvas.drawText(text, draw_x, draw_y, textPaint);
        }

        // 绘制后恢复文字的横向缩放
        if (hasMaxWidth && textPaint.getTextScaleX() != 1) {
            textPaint.setTextScaleX(1.0f);
        }
        _restoreLayer();
        // The cached textPaint goes back to source-over for the next text draw.
        _resetCompositeOperation(textPaint);
    }

    /**
     * Strokes a rectangle with a local paint, so the shared path paint is untouched.
     */
    private void _strokeRect(float x, float y, float w, float h) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        _strokeSetting(paint);

        canvas.save();

        RectF rect = new RectF(x, y, x + w, y + h);
        _setClipRegion(rect, false);

        _setCurrentLayerAlpha(rect);

        if (strokeRadialGradient != null) {
            _drawRadialGradient(false, rect, null, paint, null);
        } else {
            canvas.drawRect(rect, paint);
        }
        _restoreLayer();
        canvas.restore();
    }

    /**
     * Copies all stroke state onto a paint: style, shadow, miter limit, width, cap, join and dash;
     * _stroke, _strokeRect and _strokeText rely on it before drawing.
     */
    private void _strokeSetting(Paint paint) {
        _styleSet(paint, false);

        paint.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, Color.argb(shadowAlpha, shadowRed, shadowGreen, shadowBlue));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeMiter(miterLimit);
        paint.setStrokeWidth(lineWidth);

        _setStrokeCap(paint);
        _setStrokeJoin(paint);
        _setDash(paint);
    }

    /**
     * Strokes text like _fillText fills it, using the stroke style and settings on the shared
     * textPaint.
     */
    private void _strokeText(String text, float x, float y, float maxWidth, boolean hasMaxWidth) {
        _createTextPaintIfNeeded();

        final RectF canvasRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        _setCurrentLayerAlpha(canvasRect);

        float draw_y, draw_x;

        //stroke
        _strokeSetting(textPaint);

        if (hasMaxWidth) {
            _scaleX(textPaint, text, maxWidth);
        }

        FloatPair pair = _convertDrawPoint(new FloatPair(x, y), text);
        draw_x = pair.x;
        draw_y = pair.y;

        // Same descent compensation as in _fillText, so both place text identically for every
        // baseline.
        draw_y -= textPaint.getFontMetrics().descent;

        if (strokeRadialGradient != null) {
            _drawRadialGradient(false, null, null, textPaint, new TextDrawParams(text,
                    draw_x, draw_y, textPaint));
        } else {
            canvas.drawText(text, draw_x, draw_y, textPaint);
        }
        // 绘制后恢复文字的横向缩放
        if (hasMaxWidth && textPaint.getTextScaleX() != 1) {
            textPaint.setTextScaleX(1.0f);
        }
        _restoreLayer();
    }


    /**
     * Width in pixels with the current textPaint, including any textScaleX set at that moment.
     */
    private float _measureText(String text) {
        _createTextPaintIfNeeded();
        return textPaint.measureText(text);
    }

    private Size2D _measureTextReturnSize(String text) {
        _createTextPaintIfNeeded();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Height is descent - ascent; ascent is negative, so ascent -30 and descent 8 give 38.
        return new Size2D(_measureText(text), fontMetrics.descent - fontMetrics.ascent);
    }


    /**
     * Stores the new font and drops the cached paint; it is rebuilt on the next text call.
     */
    private void _updateFont(String fontFamily, float fontSize, boolean fontBold, boolean fontItalic, boolean fontSmallCaps, boolean fontStrike) {
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
        this.fontBold = fontBold;
        this.fontItalic = fontItalic;
        this.fontSmallCaps = fontSmallCaps;
        this.fontStrike = fontStrike;

        this.textPaint = null;
    }


    private void _setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    private void _setTextBaseline(int textBaseline) {
        this.textBaseline = textBaseline;
    }

    /**
     * Clears every non-solid style on one side so the next style set becomes the only active one.
     */
    private void _resetStyle(boolean fillRequiredStyle) {
        if (fillRequiredStyle) {
            this.fillLinearGradient = null;
            this.fillBitmapShader = null;
            this.fillPattern = null;
            this.fillRadialGradient = null;
        } else {
            this.strokeLinearGradient = null;
            this.strokeBitmapShader = null;
            this.strokePattern = null;
            this.strokeRadialGradient = null;
        }
    }

    /**
     * Maps 0..1 channels to 0..255 rounding up, so 0.5 becomes 128; clearing the fill style
     * afterwards lets _styleSet fall through to the solid color.
     */
    private void _setFillStyle(float r, float g, float b, float a) {
        this.fillRed = (int) Math.ceil(255 * r);
        this.fillGreen = (int) Math.ceil(255 * g);
        this.fillBlue = (int) Math.ceil(255 * b);
        this.fillAlpha = (int) Math.ceil(255 * a);
        _resetStyle(true);
    }

    /**
     * CLAMP repeats the end colors beyond the gradient line; LinearGradient requires colors and
     * stops of equal length.
     */
    private void _applyStyleLinear(boolean fill, float x0, float y0, float x1, float y1, float[] stops, int[] colors) {
        _resetStyle(fill);
        if (fill) {
            fillLinearGradient = new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP);
        } else {
            strokeLinearGradient = new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP);
        }
    }

    /**
     * Copies raw pixel bytes into a new ARGB_8888 bitmap of the truncated size; imageData must
     * hold at least width * height * 4 bytes. The shader always repeats on both axes, and other
     * repeat modes are limited later by _setClipRegion.
     */
    private void _applyStylePattern(boolean fill, String repeatMode, byte[] imageData, float width, float height) {
        _resetStyle(fill);

        int realWidth = (int) width;
        int realHeight = (int) height;
        Bitmap bitmap;
        bitmap = Bitmap.createBitmap(realWidth, realHeight, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(imageData));
        if (fill) {
            fillBitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.fillPattern = new DataRecord(realWidth, realHeight, repeatMode);
        } else {
            strokeBitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            this.strokePattern = new DataRecord(realWidth, realHeight, repeatMode);
        }
    }

    /**
     * Only stores the two circles, stops and colors; _drawRadialGradient does the painting.
     */
    private void _applyStyleRadial(boolean fill, float x0, float y0, float r0,
                                   float x1, float y1, float r1, float[] colorStops, int[] colors) {
        _resetStyle(fill);
        RadialGradientParams params = new RadialGradientParams(x0, y0, r0, x1, y1, r1, colorStops, colors);
        if (fill) {
            this.fillRadialGradient = params;
        } else {
            this.strokeRadialGradient = params;
        }
    }


    private void _setStrokeStyle(float r, float g, float b, float a) {
        this.strokeRed = (int) Math.ceil(255 * r);
        this.strokeGreen = (int) Math.ceil(255 * g);
        this.strokeBlue = (int) Math.ceil(255 * b);
        this.strokeAlpha = (int) Math.ceil(255 * a);
        _resetStyle(false);
    }

    /**
     * Unlike the fill and stroke setters, this leaves gradients and patterns alone.
     */
    private void _setShadowColor(float r, float g, float b, float a) {
        this.shadowRed = (int) Math.ceil(255 * r);
        this.shadowGreen = (int) Math.ceil(255 * g);
        this.shadowBlue = (int) Math.ceil(255 * b);
        this.shadowAlpha = (int) Math.ceil(255 * a);
    }

    private void _setShadowBlur(float shadow) {
        // Halves the blur before storing it, so 10 becomes a shadow radius of 5.
        this.shadowBlur = shadow * 0.5f;
    }

    private void _setShadowOffsetX(float offsetX) {
        this.shadowOffsetX = offsetX;
    }

    private void _setShadowOffsetY(float offsetY) {
        this.shadowOffsetY = offsetY;
    }

    private void _setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Writes RGBA bytes straight into the bitmap, ignoring matrix, clip, globalAlpha and composite
     * mode; the array needs 4 bytes per pixel, and the target rectangle must lie inside the bitmap
     * or setPixels throws.
     */
    private void _fillImageData(byte[] _arr, float _width, float _height, float _x, float _y) {
        int[] reArr = new int[(int) (_width * _height)];

        // RGBA字节转换为ARGB像素
        for (int i = 0; i < reArr.length; ++i) {
            int index = i << 2;
            // Reorders each pixel from RGBA to the ARGB int setPixels expects: bytes 255, 0, 0,
            // 128 become 0x80FF0000.
            reArr[i] = ((_arr[index + 3] & 0xFF) << 24) | ((_arr[index] & 0xFF) << 16) | ((_arr[index + 1] & 0xFF) << 8) | (_arr[index + 2] & 0xFF);
        }
        bitmap.setPixels(reArr, 0, (int) _width, (int) _x, (int) _y, (int) _width, (int) _height);
    }

    /**
     * Returns a shifted copy of the point, leaving the argument unchanged; textAlign 1 with a 100
     * px wide text moves x left by 50.
     */
    private FloatPair _convertDrawPoint(FloatPair point, String text) {
        FloatPair result = new FloatPair(point);
        Size2D size = _measureTextReturnSize(text);
        if (textAlign == 1) {
            result.x -= size.width / 2.0f;
        } else if (textAlign == 2) {
            result.x -= size.width;
        }

        if (textBaseline == 0) {
            result.y += size.height;
        } else if (textBaseline == 1) {
            result.y += size.height / 2.0f;
        } else if (textBaseline == 3) {
            result.y += textPaint.getFontMetrics().descent;
        }
        return result;
    }

    private void _scale(float sx, float sy) {
        // preScale applies the scale before the existing transform, as canvas calls do:
        // translate(10, 0) then scale(2, 2) maps (1, 1) to (12, 2).
        transform.preScale(sx, sy);
        canvas.setMatrix(transform);
    }

    private void _rotate(float angle) {
        // Angle arrives in radians, so pi/2 becomes 90 degrees.
        transform.preRotate((float) Math.toDegrees(angle));
        canvas.setMatrix(transform);
    }

    private void _translate(float tx, float ty) {
        transform.preTranslate(tx, ty);
        canvas.setMatrix(transform);
    }

    private void _transform(float sx, float sy, float shx, float shy, float tx, float ty) {
        Matrix newMatrix = new Matrix();
        // Takes arguments in canvas order a, b, c, d, e, f, giving the matrix [a c e; b d f; 0 0
        // 1], so the second argument lands in the vertical-skew slot and the fourth in the
        // vertical-scale slot.
        newMatrix.setValues(new float[]{sx, shx, tx, sy, shy, ty, 0, 0, 1});

        // Multiplies on the right, so the new matrix acts first on incoming points.
        transform.preConcat(newMatrix);
        canvas.setMatrix(transform);
    }

    /**
     * Replaces the whole matrix instead of combining it with the existing one.
     */
    private void _setTransform(float sx, float sy, float shx, float shy, float tx, float ty) {
        transform.reset();
        transform.setValues(new float[]{sx, shx, tx, sy, shy, ty, 0, 0, 1});
        canvas.setMatrix(transform);
    }

    private void _resetTransform() {
        transform.reset();
        canvas.setMatrix(transform);
    }

    /**
     * Null dash removes any earlier path effect from a reused paint; otherwise the stored
     * even-length array and offset make the dash.
     */
    private void _setDash(Paint paint) {
        if (paint == null) {
            return;
        }
        if (lineDash == null) {
            paint.setPathEffect(null);
        } else {
            paint.setPathEffect(new DashPathEffect(lineDash, lineDashOffset));
        }
    }

    // set lineDash lineDashOffset 这两个属性要在strokerect等函数设置样式之前调用
    private void _setLineDash(float[] lineDash) {
        // lineDash为null时，置lineDash = null
        if (lineDash == null) {
            this.lineDash = null;
            return;
        }

        // An odd list is repeated once to make it even: [5, 10, 15] becomes [5, 10, 15, 5, 10,
        // 15].
        int length = lineDash.length;
        boolean isOddLength = false;
        if (lineDash.length % 2 > 0) { // 当lineDash数组长度为奇数时
            length = length * 2;
            isOddLength = true;
        }

        // A new array every time, so later changes to the caller's array do not affect drawing.
        this.lineDash = new float[length];
        System.arraycopy(lineDash, 0, this.lineDash, 0, lineDash.length);

        if (isOddLength) {
            System.arraycopy(lineDash, 0, this.lineDash, lineDash.length, lineDash.length);
        }
    }

    /**
     * Returns the stored array itself, already doubled when the input was odd.
     */
    private float[] _getLineDash() {
        return this.lineDash;
    }

    private void _setLineDashOffset(float offset) {
        this.lineDashOffset = offset;
    }

    private void _setMiterLimit(float miterLimit) {
        this.miterLimit = miterLimit;
    }

    /*
     * use tmpBitmap to draw image
     */
    private void _drawImageTmpBitmap(float sx, float sy, float sw, float sh,
                                     float dx, float dy, float dw, float dh) {
        // Draws part of tmpBitmap scaled into a destination rectangle; any exception, such as a
        // missing or recycled bitmap, is logged and swallowed.
        try {
            Paint paint = new Paint();

            _setCompositeOperation(paint);

            paint.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, Color.argb(shadowAlpha, shadowRed, shadowGreen, shadowBlue));

            // Negative widths or heights are normalized so left stays below right: sx 10 with sw
            // -4 gives a source from 6 to 10.
            float s1_tmp = sx + sw, s2_tmp = sy + sh;
            float sLeft = sx < (s1_tmp) ? sx : (s1_tmp);
            float sTop = sy < (s2_tmp) ? sy : (s2_tmp);
            float sRight = sx < (s1_tmp) ? (s1_tmp) : sx;
            float sBottom = sy < (s2_tmp) ? (s2_tmp) : sy;
            // Source edges are truncated to whole pixels; the destination keeps fractions.
            Rect src = new Rect((int) sLeft, (int) sTop, (int) sRight, (int) sBottom);

            float d1_tmp = dx + dw, d2_tmp = dy + dh;
            float dLeft = dx < (d1_tmp) ? dx : (d1_tmp);
            float dTop = dy < (d2_tmp) ? dy : (d2_tmp);
            float dRight = dx < (d1_tmp) ? (d1_tmp) : dx;
            float dBottom = dy < (d2_tmp) ? (d2_tmp) : dy;
            RectF dst = new RectF(dLeft, dTop, dRight, dBottom);

            canvas.drawBitmap(tmpBitmap, src, dst, paint);
        } catch (Exception e) {
            String exception = "exception=" + e.getMessage();
            // Reported at level 5 to the runtime log and to Android's log under the same tag.
            SUDRuntimeLogJNI.Log(5, "rt_context2D_jni", exception);
            Log.e("rt_context2D_jni", exception);
        }
    }

    private void _drawImage(ModuleContext2DJNI img, float sx, float sy, float sw, float sh,
                            float dx, float dy, float dw, float dh) {
        // Same as _drawImageTmpBitmap but the source is another context's bitmap; a null context
        // or bitmap ends in the logged exception.
        try {
            Bitmap bitmap = img._getBitmap();
            Paint paint = new Paint();

            _setCompositeOperation(paint);

            paint.setShadowLayer(shadowBlur, shadowOffsetX, shadowOffsetY, Color.argb(shadowAlpha, shadowRed, shadowGreen, shadowBlue));

            float s1_tmp = sx + sw, s2_tmp = sy + sh;
            float sLeft = sx < (s1_tmp) ? sx : (s1_tmp);
            float sTop = sy < (s2_tmp) ? sy : (s2_tmp);
            float sRight = sx < (s1_tmp) ? (s1_tmp) : sx;
            float sBottom = sy < (s2_tmp) ? (s2_tmp) : sy;
            Rect src = new Rect((int) sLeft, (int) sTop, (int) sRight, (int) sBottom);

            float d1_tmp = dx + dw, d2_tmp = dy + dh;
            float dLeft = dx < (d1_tmp) ? dx : (d1_tmp);
            float dTop = dy < (d2_tmp) ? dy : (d2_tmp);
            float dRight = dx < (d1_tmp) ? (d1_tmp) : dx;
            float dBottom = dy < (d2_tmp) ? (d2_tmp) : dy;
            RectF dst = new RectF(dLeft, dTop, dRight, dBottom);

            canvas.drawBitmap(bitmap, src, dst, paint);
        } catch (Exception e) {
            String exception = "exception=" + e.getMessage();
            SUDRuntimeLogJNI.Log(5, "rt_context2D_jni", exception);
            Log.e("rt_context2D_jni", exception);
        }
    }
}
