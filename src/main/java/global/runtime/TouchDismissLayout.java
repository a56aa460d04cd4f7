/*
 * RelativeLayout owned by a KeyboardModule; when any finger lifts, it dismisses the module's input
 * view if one exists and then hides the input.
 */
package global.runtime;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public final class TouchDismissLayout extends RelativeLayout {
    public final KeyboardModule owner;

    public TouchDismissLayout(KeyboardModule module, Context context) {
        super(context);
        this.owner = module;
    }

    /**
     * 处理触摸事件。
     * 当触摸事件为 {@link MotionEvent#ACTION_POINTER_UP} 或 {@link MotionEvent#ACTION_UP} 时，执行关闭输入框操作。
     *
     * @param event 触摸事件。
     * @return 抬起事件返回 {@code false}，其他事件返回 {@code true}。
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Other events return true so the layout keeps receiving the gesture; without consuming
        // ACTION_DOWN, the later up events would never arrive.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                KeyboardModule keyboard = this.owner;
                // inputView may be null; hideKeyboard still runs in that case.
                UnderlineEditText input = this.owner.inputView;
                if(input != null){
                    input.dismiss();
                }
                keyboard.hideKeyboard();
                return false;
        }

        return true;
    }
}
