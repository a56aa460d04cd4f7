/*
 * Wraps a DrawFrameListener so it can be passed where a RenderCallback is expected.
 */
package global.runtime;

public final class RenderCallbackAdapter implements RenderCallback {
    public final GameStateSource.DrawFrameListener listener;

    public RenderCallbackAdapter(GameStateSource.DrawFrameListener listener) {
        this.listener = listener;
    }
}
