/*
 * Receives the game view's size and screen-position changes (GameSurfaceView, GameTextureView);
 * GameSystemBase is the host.
 */
package global.runtime;

public interface GameHost {
    void onGameViewSizeChanged(int width, int height);

    void onGameViewPositionChanged(int x, int y);
}
