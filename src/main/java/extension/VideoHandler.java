/*
 * Handles the "sud-video-create" request by merging its bundle fields into a VideoInfo kept per
 * instance id in videoInfos. On the first request for an id it creates a TextureView and attaches
 * a VideoSurfaceListener bound to that id. If the session has a wrapped client, it then copies
 * every stored field into SUDOPVideoParams and calls createVideo. Later requests for the same id
 * only refresh the stored fields. The constructor registers a PlayerCreatedListener on the session
 * delegate, and handleEvent declines every command.
 */
package extension;

import android.os.Bundle;
import android.view.TextureView;

import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.listener.SUDOPWrappedClient;
import global.sud.op.runtime.core.wrapped.SUDOPVideoParams;

import java.util.HashMap;

import app.runtime.wrapper.GameHandleWrapper;
import bridge.Request;
import handler.RequestHandler;
import model.VideoInfo;

public final class VideoHandler implements RequestHandler {
    public static final String TAG;
    public final GameHandleWrapper session;
    /**
     * Keyed by the boxed long instance id from bundle key "1", so repeated create requests for one
     * id find the same VideoInfo and its view.
     */
    public final HashMap videoInfos;
    public final HashMap videoCache;

    public VideoHandler(GameHandleWrapper wrapperSession) {
        videoInfos = new HashMap();
        videoCache = new HashMap();
        session = wrapperSession;
        // Registered last, after both maps and the session are assigned, because the listener
        // receives this handler.
        wrapperSession.delegate.setMediaPlayerCreatedListener(new PlayerCreatedListener(this));
    }

    @Override
    public final boolean handleRequest(String command, Request request, Bundle bundle) {
        // Any other command returns false without reading the bundle or touching the callback.
        if ("sud-video-create".equals(command)) {
            long instanceId = bundle.getLong("1");
            VideoInfo info;
            // An existing info is reused so the videoView set by an earlier request is kept and
            // the creation block below is skipped.
            if ((info = (VideoInfo) videoInfos.get(instanceId)) == null) {
                info = new VideoInfo();
            }

            info.instanceId = instanceId;
            // Geometry arrives as longs and is narrowed to int, so out-of-range values wrap:
            // 4294967396 (2^32 + 100) becomes 100.
            info.x = (int) bundle.getLong("2");
            info.y = (int) bundle.getLong("3");
            info.width = (int) bundle.getLong("4");
            info.height = (int) bundle.getLong("5");
            // keys without a target field are read and discarded
            bundle.getString("6");
            // A missing key yields the Bundle default (null, false or 0), so a sparse repeat
            // request overwrites earlier values on the stored info with those defaults.
            info.poster = bundle.getString("7");
            bundle.getLong("8");
            bundle.getLong("9");
            bundle.getBoolean("10");
            bundle.getString("11");
            info.controls = bundle.getBoolean("12");
            info.showProgress = bundle.getBoolean("13");
            info.showProgressInControlMode = bundle.getBoolean("14");
            info.backgroundColor = bundle.getString("15");
            bundle.getBoolean("16");
            bundle.getBoolean("17");
            bundle.getBoolean("18");
            bundle.getBoolean("19");
            info.enableProgressGesture = bundle.getBoolean("20");
            info.enablePlayGesture = bundle.getBoolean("21");
            info.showCenterPlayBtn = bundle.getBoolean("22");
            info.underGameView = bundle.getBoolean("23");
            info.autoPauseIfNavigate = bundle.getBoolean("24");
            info.autoPauseIfOpenNative = bundle.getBoolean("25");
            // Needed for a freshly created info; for a reused one it just stores the same object
            // again.
            videoInfos.put(instanceId, info);
            // the view and the video are only created once per instance
            if (info.videoView == null) {
                // The surface listener is tied to this id, so each view reports for its own
                // instance.
                long viewInstanceId = info.instanceId;
                TextureView textureView = new TextureView(session.context);
                info.videoView = textureView;
                textureView.setSurfaceTextureListener(new VideoSurfaceListener(this, viewInstanceId));
                SUDOPWrappedClient client;
                // If the client is missing, the view is still stored, so later requests for this
                // id skip this block and createVideo is not called for it.
                if ((client = session.wrappedClient) != null) {
                    SUDOPVideoParams params;
                    (params = new SUDOPVideoParams()).instanceId = info.instanceId;
                    params.x = info.x;

                    params.y = info.y;

                    params.width = info.width;

                    params.height = info.height;

                    params.poster = info.poster;

                    params.controls = info.controls;

                    params.showProgress = info.showProgress;

                    params.showProgressInControlMode = info.showProgressInControlMode;

                    params.backgroundColor = info.backgroundColor;

                    params.enableProgressGesture = info.enableProgressGesture;

                    params.enablePlayGesture = info.enablePlayGesture;
                    params.showCenterPlayBtn = info.showCenterPlayBtn;

                    params.underGameView = info.underGameView;

                    params.autoPauseIfNavigate = info.autoPauseIfNavigate;
                    params.autoPauseIfOpenNative = info.autoPauseIfOpenNative;

                    params.videoView = info.videoView;

                    // Each video gets its own VideoControl instance.
                    params.videoControl = new VideoControl();

                    client.createVideo(params);
                } else {
                    LogUtils.file("SUDOPVideoMgr", "registerExtendedClient is not called");
                }
            }

            // Success is reported in every create case, including when no client was available and
            // no video was created.
            request.callback.success();
            return true;
        } else {
            return false;
        }
    }

    /**
     * No events are handled here; every command returns false.
     */
    @Override
    public final boolean handleEvent(String command, Request request, Bundle bundle) {
        return false;
    }

    static {
        // Gives the tag "SUD VideoHandler".
        TAG = "SUD ".concat(VideoHandler.class.getSimpleName());
    }
}
