/*
 * Tests font loading and Canvas 2D drawing by calling, through reflection, the private methods the
 * engine uses, then reading pixels back from the context's bitmap. Native graphics mode lets
 * Robolectric render real pixels and measure real text. A font module registers a DejaVu Sans copy
 * under the family name Game Font, and a 2D context is built on it with a 100 by 100 buffer. Each
 * test then sets styles, paths and fonts before checking colors or sizes at chosen points.
 */
package global.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextPaint;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** E9 fonts and E10 Canvas 2D, driven through the private methods the engine calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontCanvasTest {

    /** Calls the engine-facing method of that name and argument count. */
    private static Object call(Object target, String name, Object... args) throws Exception {
        // Matches on name and parameter count only, so the first declared method with that count
        // is called; invoke unboxes the boxed arguments.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        // Reached when no declared method fits, which fails the calling test.
        throw new NoSuchMethodException(name);
    }

    private static ModuleRuntimeFontJNI fontsWithDejaVu() throws Exception {
        // Copies the system DejaVu Sans file, so the test needs that file on the host;
        // REPLACE_EXISTING is needed because createTempFile has already made the target.
        File font = File.createTempFile("font", ".ttf");
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), font.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ModuleRuntimeFontJNI fonts = new ModuleRuntimeFontJNI();
        // Registers the copy under the family name Game Font, which every later font call uses.
        assertEquals(true, call(fonts, "_loadTypeface", RuntimeEnvironment.getApplication(), "Game Font", font.getPath()));
        return fonts;
    }

    private static ModuleContext2DJNI newContext(ModuleRuntimeFontJNI fonts) throws Exception {
        Constructor<ModuleContext2DJNI> ctor = ModuleContext2DJNI.class.getDeclaredConstructor(ModuleRuntimeFontJNI.class);
        ctor.setAccessible(true);
        ModuleContext2DJNI context = ctor.newInstance(fonts);
        // Sizes the drawing buffer at 100 by 100, the range every pixel check below stays within.
        call(context, "_recreateBuffer", 100f, 100f, 3);
        return context;
    }

    @Test
    public void loadFontAndMeasureText() throws Exception {
        ModuleRuntimeFontJNI fonts = fontsWithDejaVu();
        float line = (float) call(fonts, "_getTextLineHeight", "normal", "normal", 40f, "Game Font", "key");
        // At size 40 the line height must fall strictly between 40 and 60.
        assertTrue(line > 40f && line < 60f);

        ModuleContext2DJNI context = newContext(fonts);
        call(context, "_updateFont", "Game Font", 40f, false, false, false, false);
        float width = (float) call(context, "_measureText", "Hello");
        assertTrue(width > 40f && width < 200f);
        Size2D size = (Size2D) call(context, "_measureTextReturnSize", "Hello");
        // Both measuring paths must give the same width within 0.01.
        assertEquals(width, size.width, 0.01f);

        // small caps asks the font for "smcp"; the other flag slants the glyphs
        call(context, "_updateFont", "Game Font", 40f, false, false, true, false);
        call(context, "_measureText", "Hello");
        assertEquals("smcp", context.textPaint.getFontFeatureSettings());
        // Skew stays 0 with this flag set.
        assertEquals(0f, context.textPaint.getTextSkewX(), 0f);
    }

    @Test
    public void drawShapesGradientsAndText() throws Exception {
        ModuleContext2DJNI context = newContext(fontsWithDejaVu());
        // The same bitmap object is read after each draw, so draws show up without fetching it
        // again.
        Bitmap bitmap = (Bitmap) call(context, "_getBitmap");

        // Components are floats in 0..1, so (1, 0, 0, 1) is opaque red.
        call(context, "_setFillStyle", 1f, 0f, 0f, 1f);
        call(context, "_fillRect", 0f, 0f, 50f, 50f);
        assertEquals(Color.RED, bitmap.getPixel(10, 10));

        call(context, "_applyStyleLinear", true, 50f, 0f, 100f, 0f, new float[]{0f, 1f}, new int[]{Color.BLUE, Color.GREEN});
        call(context, "_fillRect", 50f, 0f, 50f, 50f);
        // The gradient runs from x 50 to 100, so blue dominates near its start at x 52 and green
        // near its end at x 97.
        assertTrue(Color.blue(bitmap.getPixel(52, 10)) > 200 && Color.green(bitmap.getPixel(97, 10)) > 200);

        // radial: white at the centre (25, 75), darkening to black at radius 25
        call(context, "_applyStyleRadial", true, 25f, 75f, 0f, 25f, 75f, 25f, new float[]{0f, 1f}, new int[]{Color.WHITE, Color.BLACK});
        call(context, "_fillRect", 0f, 50f, 50f, 50f);
        assertTrue(Color.red(bitmap.getPixel(25, 75)) > 200);
        // (25, 97) is 22 from the centre, close to radius 25, so its red channel must be low.
        assertTrue(Color.red(bitmap.getPixel(25, 97)) < 60);

        // a full circle (0 to 2 pi) filled over the red square
        call(context, "_setFillStyle", 0f, 0f, 1f, 1f);
        call(context, "_beginPath");
        call(context, "_arc", 25f, 25f, 10f, 0f, (float) (2 * Math.PI), false);
        call(context, "_fill");
        // The circle of radius 10 around (25, 25) covers the sampled centre, turning it from red
        // to blue.
        assertEquals(Color.BLUE, bitmap.getPixel(25, 25));

        call(context, "_setFillStyle", 0f, 1f, 0f, 1f);
        call(context, "_updateFont", "Game Font", 30f, true, false, false, false);
        call(context, "_fillText", "WW", 55f, 95f, 0f, false);
        int green = 0;
        // Counts exact green pixels over the text's area around baseline 95 instead of checking
        // one point, because glyph pixels have no fixed position.
        for (int x = 55; x < 100; x++) {
            for (int y = 60; y < 100; y++) {
                if (bitmap.getPixel(x, y) == Color.GREEN) green++;
            }
        }
        assertTrue(green > 50);
    }

    @Test
    public void pathStylesArcsAndEqualRadii() throws Exception {
        ModuleContext2DJNI context = newContext(new ModuleRuntimeFontJNI());
        Bitmap bitmap = (Bitmap) call(context, "_getBitmap");

        // a solid fill after a gradient fill on the shared paint is drawn in its color
        call(context, "_applyStyleLinear", true, 0f, 0f, 50f, 0f, new float[]{0f, 1f}, new int[]{Color.BLUE, Color.GREEN});
        call(context, "_beginPath");
        call(context, "_rect", 0f, 0f, 50f, 50f);
        call(context, "_fill");
        call(context, "_setFillStyle", 1f, 0f, 0f, 1f);
        call(context, "_fill");
        // The rect is filled with the gradient first and then again after the solid red style, so
        // the pixel must be red.
        assertEquals(Color.RED, bitmap.getPixel(10, 10));

        // a stroked pie slice: closePath runs back to the centre, not across the arc's chord
        call(context, "_setStrokeStyle", 0f, 0f, 1f, 1f);
        call(context, "_setLineWidth", 3f);
        call(context, "_beginPath");
        call(context, "_moveTo", 50f, 50f);
        call(context, "_arc", 50f, 50f, 40f, 0f, (float) (Math.PI / 2), false);
        call(context, "_closePath");
        call(context, "_stroke");
        // (50, 70) lies on the closing line from the arc's end (50, 90) back to (50, 50), while
        // (70, 70) lies on the chord from (90, 50) to (50, 90) and stays unstroked.
        assertEquals(Color.BLUE, bitmap.getPixel(50, 70));
        assertNotEquals(Color.BLUE, bitmap.getPixel(70, 70));

        // a full ellipse (0 to 2 pi) is filled
        call(context, "_setFillStyle", 0f, 1f, 0f, 1f);
        call(context, "_beginPath");
        // Centre (75, 25), radii 20 and 10, rotation 0, and a sweep from 0 to 2 pi.
        call(context, "_ellipse", 75f, 25f, 20f, 10f, 0f, 0f, (float) (2 * Math.PI), false);
        call(context, "_fill");
        assertEquals(Color.GREEN, bitmap.getPixel(75, 25));

        // a radial gradient between circles of equal radius ends, the start circle in the first stop
        call(context, "_applyStyleRadial", true, 25f, 75f, 10f, 30f, 75f, 10f, new float[]{0f, 1f}, new int[]{Color.WHITE, Color.BLACK});
        // Runs on a daemon thread joined with a 30-second limit, so a fill that never returns
        // fails at isAlive instead of blocking the run.
        Thread fill = new Thread(() -> {
            try {
                call(context, "_fillRect", 0f, 50f, 50f, 50f);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        fill.setDaemon(true);
        fill.start();
        fill.join(30000);
        assertFalse(fill.isAlive());
        // (5, 75) lies left of the start circle, on the side away from the end circle, and must
        // take the first stop's white.
        assertEquals(Color.WHITE, bitmap.getPixel(5, 75));
    }
}
