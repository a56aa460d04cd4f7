/*
 * An EditText with no background that draws its own underline and sends its text to native when
 * dismissed. The global layout listener is attached only while the view is in a window. dismiss
 * detaches the editor listeners, hides the module's input container and sends the final text
 * through nativeOnComplete. The back key runs that dismissal before the IME handles the event.
 */
package global.runtime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public final class UnderlineEditText extends EditText {
    public final KeyboardModule keyboard;
    public int anchor;
    public int lastContainerY;
    public final Paint paint;
    public int stablePasses;
    public final KeyboardLayoutListener layoutListener;
    public final InputTextWatcher textWatcher;
    public boolean inputActive;

    public UnderlineEditText(KeyboardModule module, Context context){
        super(context);
        this.inputActive = false;
        // anchor starts at -1, and dismiss resets it to -1.
        this.anchor = -1;
        this.lastContainerY = Integer.MAX_VALUE;
        this.stablePasses = 0;
        this.layoutListener = new KeyboardLayoutListener(this);
        this.keyboard = module;
        this.setBackground(null);
        this.paint = new Paint();
        this.paint.setStrokeWidth(2.0F);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(KeyboardModule.NORMAL_COLOR);
        this.textWatcher = new InputTextWatcher(this);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int gap = this.getPaddingBottom();
        float x = this.getScrollX();
        // The line sits half the bottom padding plus 2 pixels above the bottom edge and starts at
        // scrollX, so it follows horizontal scrolling. With height 100 and padding 20, y is 88. It
        // is drawn before super.onDraw so the text paints over it.
        float y = this.getHeight() - gap / 2.0F - 2.0F;
        canvas.drawLine(x, y, x + this.getWidth(), this.getHeight() - gap / 2.0F - 2.0F, this.paint);
        super.onDraw(canvas);
    }

    public final void dismiss() {
        this.setOnEditorActionListener(null);
        this.removeTextChangedListener(this.textWatcher);
        this.anchor = -1;
        this.keyboard.container.setVisibility(View.INVISIBLE);
        this.keyboard.nativeOnComplete(this.keyboard.gameSystem.getJNIPtr(), this.keyboard.inputView.getText().toString());
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK. The module's inputView is dismissed before hideKeyboard, and the event
        // still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.keyboard.inputView != null) {
                this.keyboard.inputView.dismiss();
            }

            this.keyboard.hideKeyboard();
            return super.onKeyPreIme(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
