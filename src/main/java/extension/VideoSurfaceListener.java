/*
 * Keeps the surface of one video's view in the handler's videoCache while it exists.
 */
package extension;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

/**
 * The listener holds one instanceId, and videoCache maps that id to the view's current
 * SurfaceTexture; both writes lock the map object itself, so readers must lock it too.
 */
public final class VideoSurfaceListener implements TextureView.SurfaceTextureListener {
    public final VideoHandler handler;
    public final long instanceId;

    public VideoSurfaceListener(VideoHandler handler, long instanceId) {
        this.handler = handler;
        this.instanceId = instanceId;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        synchronized (handler.videoCache) {
            // A second available surface for the same id replaces the earlier entry.
            handler.videoCache.put(instanceId, surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        synchronized (handler.videoCache) {
            handler.videoCache.remove(instanceId);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself, which is why the
        // cached reference is removed first: nothing may draw into it after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
