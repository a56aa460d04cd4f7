/*
 * Text view for the debug FPS readout, showing bold monospace red text at size 9, which
 * setTextSize(int) reads as scaled pixels.
 */
package global.runtime;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public final class DebugBadgeView extends AppCompatTextView {
    public DebugBadgeView(Context context) {
        super(context);
        // The inner TextView gets a 6 px stroke paint, purple text and the same size and bold
        // typeface.
        TextView textView = new TextView(context);
        Paint paint = textView.getPaint();
        paint.setStrokeWidth(6);
        paint.setStyle(Paint.Style.STROKE);
        textView.setGravity(getGravity());
        Typeface typeface = Typeface.MONOSPACE;
        int textSize = 9;
        setTextColor(Color.rgb(255, 70, 70));
        setTextSize(textSize);
        typeface = Typeface.create(typeface, Typeface.BOLD);
        setTypeface(typeface);
        textView.setTextColor(Color.parseColor("purple"));
        textView.setTextSize(textSize);
        textView.setTypeface(typeface);
    }
}
