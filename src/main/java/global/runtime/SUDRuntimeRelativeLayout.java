/*
 * Layout that takes focus when touched, so that a registered focus-change listener fires.
 * setOnFocusChangeListener stores the listener and puts a FocusChangeForwarder on the view.
 * dispatchTouchEvent then requests focus on finger-down when neither the layout nor any descendant
 * holds focus.
 */
package global.runtime;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SUDRuntimeRelativeLayout extends RelativeLayout
{

    /**
     * Depth-first search of the descendants for one that has focus. The view passed in is never
     * checked itself, so a non-ViewGroup always gives false.
     */
    public static boolean hasFocusedChild(View view)
    {
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; ++i)
            {
                if (group.getChildAt(i).hasFocus())
                {
                    return true;
                }
                if (hasFocusedChild(group.getChildAt(i)))
                {
                    return true;
                }
            }
        }
        return false;
    }
    public OnFocusChangeListener focusChangeListener;

    public SUDRuntimeRelativeLayout(Context context)
    {
        super(context);
        // Without this, requestFocus from a touch could not succeed.
        this.setFocusableInTouchMode(true);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Acts only on finger-down with a listener set, and never takes focus from a focused
        // descendant such as a text field.
        if (ev.getAction() == MotionEvent.ACTION_DOWN
                && this.focusChangeListener != null)
        {
            if (!this.hasFocus())
            {
                if (!hasFocusedChild(this))
                {
                    this.requestFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener)
    {
        focusChangeListener = listener;
        super.setOnFocusChangeListener(new FocusChangeForwarder(this));
    }
}
