/*
 * Logs the media players the game creates on the handle the video handler serves.
 */
package extension;

import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRTGameHandle;

public final class PlayerCreatedListener implements SUDRTGameHandle.MediaPlayerCreatedListener {
    public final VideoHandler handler;

    public PlayerCreatedListener(VideoHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onMediaPlayerCreated(long handleId) {
        LogUtils.file("SUDOPVideoMgr", "onMediaPlayerCreated handleId:" + handleId);
    }
}
