/*
 * Slides the console web view vertically while an animation runs, offsetting it by the animated
 * fraction times screenHeight.
 */
package global.runtime;

import android.animation.ValueAnimator;

public final class ConsoleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final VConsoleView consoleView;

    public ConsoleAnimatorListener(final VConsoleView consoleView) {
        this.consoleView = consoleView;
    }

    @Override
    public final void onAnimationUpdate(final ValueAnimator valueAnimator) {
        // The animated value is cast to float, so the animator must produce Float values. For
        // example, 0.5 with a screenHeight of 800 gives translationY 400, and requestLayout
        // follows every step.
        this.consoleView.webView.setTranslationY((float)valueAnimator.getAnimatedValue() * this.consoleView.screenHeight);
        this.consoleView.webView.requestLayout();
    }
}
