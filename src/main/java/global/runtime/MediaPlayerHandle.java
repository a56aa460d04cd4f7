/*
 * One engine media player as the host sees it (GameStateSource.getMediaPlayerHandle); implemented
 * by SUDRuntimeMediaPlayerHandleImpl.
 */
package global.runtime;

import android.view.Surface;

public interface MediaPlayerHandle extends global.sud.op.runtime.core.SUDRTGameMediaPlayerHandle {
    long getInstanceID();

    boolean setMediaPlayerDestroyedListener(DestroyedListener listener);

    boolean setMediaSurface(Surface surface);

    interface DestroyedListener {
        void onMediaPlayerDestroyed();
    }
}
