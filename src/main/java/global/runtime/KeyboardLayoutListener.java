/*
 * Global-layout callback that watches the keyboard container's y position on screen to tell when
 * the soft keyboard has settled, and uses it to drive the owner's anchor. An anchor of 0
 * becomes 1 once the container settles away from the top. An anchor of 1 becomes -1 once it
 * settles at 0; the container is then hidden and the input text is sent to native code.
 */
package global.runtime;

import android.view.View;
import android.view.ViewTreeObserver;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final UnderlineEditText owner;

    public KeyboardLayoutListener(UnderlineEditText owner) {
        this.owner = owner;
    }

    // Waits until the container position is stable over two layout passes before acting on it.
    @Override
    public final void onGlobalLayout() {
        final int[] location = new int[2];
        owner.keyboard.container.getLocationOnScreen(location);
        // For example, readings of 800, 800, 800 first store 800, then raise stablePasses to 1,
        // then act; resetting lastContainerY to Integer.MAX_VALUE makes the next pass count as a
        // change.
        if (location[1] == owner.lastContainerY) {
            if (owner.stablePasses == 1) {
                if (location[1] == 0) {
                    if (owner.anchor == 1) {
                        owner.anchor = -1;
                        owner.keyboard.container.setVisibility(View.INVISIBLE);
                        owner.keyboard.nativeOnComplete(owner.keyboard.gameSystem.getJNIPtr(),
                                owner.keyboard.inputView.getText().toString());
                    }
                } else if (owner.anchor == 0) {
                    owner.anchor = 1;
                }
                owner.lastContainerY = Integer.MAX_VALUE;
                owner.stablePasses = 0;
                return;
            }
            owner.stablePasses += 1;
            owner.keyboard.container.requestLayout();
            return;
        }
        owner.lastContainerY = location[1];
        owner.stablePasses = 0;
        owner.keyboard.container.requestLayout();
    }
}
