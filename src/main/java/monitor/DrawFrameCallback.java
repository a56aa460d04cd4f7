/*
 * A one-time callback on the next frame a wrapped game draws.
 */
package monitor;

public interface DrawFrameCallback {
    void onDrawFrame(long frameTimeNanos);
}
