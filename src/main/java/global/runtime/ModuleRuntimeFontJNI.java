/*
 * Keeps a registry from names to Typeface objects and builds configured TextPaint objects from it.
 * _loadTypeface fills the map from an absolute file path or from an app asset. newPaint looks the
 * family up in that map and falls back to a system family by name. _getTextLineHeight measures a
 * paint built through newPaint, so a custom font must be loaded under a name before it can be used
 * as that family.
 */
package global.runtime;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import java.util.HashMap;

class ModuleRuntimeFontJNI
{
    static
    {
        NativeInit();
    }

    private static native void NativeInit();

    /**
     * Filled only by _loadTypeface, which never replaces a name that is already present.
     */
    public final HashMap typefaces = new HashMap();

    public ModuleRuntimeFontJNI()
    {
    }

    private boolean _loadTypeface(Context context, String name, String assetPath)
    {
        // A name that is already registered returns true without loading again.
        if (!this.typefaces.containsKey(name))
        {
            Typeface typeface = null;
			try{
            // A leading slash marks an absolute file; any other path is an asset. When there is no
            // context and no leading slash, nothing is loaded, but the method still returns true.
            if (assetPath.startsWith("/"))
            {

                typeface = Typeface.createFromFile(assetPath);
            }
            else if (context != null)
            {
                if (assetPath.startsWith("@assets/"))
                {
                    // Strips the 8-character "@assets/" prefix, so "@assets/fonts/a.ttf" becomes
                    // "fonts/a.ttf" for the AssetManager.
                    assetPath = assetPath.substring(8);
                }
                typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            }

            if (typeface != null)
            {
                this.typefaces.put(name, typeface);
            }
			}catch(Exception e){
				// Any load failure returns false and leaves the map unchanged.
				e.printStackTrace();
				return false;
			}
        }
        return true;
    }

    private float _getTextLineHeight(String fontStyle, String fontWeight, float fontSize, String fontFamily, String fontKey)
    {
        TextPaint paint = newPaint(fontFamily, fontSize, fontWeight.equalsIgnoreCase("bold"), fontStyle.equalsIgnoreCase("italic"), false, false);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // Ascent is negative, so the height is descent minus ascent plus one. For example, ascent
        // -30 and descent 8 give 39.
        return fontMetrics.descent - fontMetrics.ascent + 1;
    }

    public TextPaint newPaint(String fontFamily, float textSize, boolean bold, boolean italic, boolean smallCaps, boolean skew)
    {
        Typeface typeface = null;
        TextPaint paint = new TextPaint();


        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);

        if (bold)
        {
            // Fake bold is applied on top of the BOLD typeface style chosen below.
            paint.setFakeBoldText(true);
        }

        Typeface baseTypeface = (Typeface) this.typefaces.get(fontFamily);
        int style = Typeface.NORMAL;
        if (bold && italic)
        {
            style = Typeface.BOLD_ITALIC;
        }
        else if (bold)
        {
            style = Typeface.BOLD;
        }
        else if (italic)
        {
            style = Typeface.ITALIC;
        }
        // A registered typeface wins; otherwise Typeface.create treats fontFamily as a system
        // family name.
        if (baseTypeface != null)
        {
            typeface = Typeface.create(baseTypeface, style);
        }
        else
        {
            typeface = Typeface.create(fontFamily, style);
        }
        paint.setTypeface(typeface);

        if (skew)
        {
            // A negative skew slants glyphs to the right, giving a faux italic.
            paint.setTextSkewX(-0.25f);
        }

        if (smallCaps && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The "smcp" OpenType feature exists only from API 21, so older devices silently get
            // normal caps.
            paint.setFontFeatureSettings("smcp");
        }

        return paint;
    }

}
