/*
 * Passes focus changes of a watched view on to the layout's own focus listener. The layout counts
 * as focused while the view or any of its children holds focus.
 */
package global.runtime;

import android.view.View;
import android.view.View.OnFocusChangeListener;

public final class FocusChangeForwarder implements OnFocusChangeListener {

    public final SUDRuntimeRelativeLayout layout;

    public FocusChangeForwarder(SUDRuntimeRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (this.layout.focusChangeListener != null) {
            // Losing focus on v still reports true when hasFocusedChild finds focus elsewhere
            // inside the layout.
            boolean focus = hasFocus || SUDRuntimeRelativeLayout.hasFocusedChild(this.layout);
            this.layout.focusChangeListener.onFocusChange(this.layout, focus);
        }
    }
}
