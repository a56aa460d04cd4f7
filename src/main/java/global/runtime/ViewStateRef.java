/*
 * Holds a single reference to a ViewStateHolder.
 */
package global.runtime;

public final class ViewStateRef {
    public final ViewStateHolder viewState;

    public ViewStateRef(ViewStateHolder viewState) {
        this.viewState = viewState;
    }
}
