/*
 * What a game asked for one video (by instance id), and the view made for it.
 */
package model;

import android.view.TextureView;

public final class VideoInfo {
    public long instanceId;
    public int x;
    public int y;
    public int width;
    public int height;
    public String poster;
    public boolean controls;
    public boolean showProgress;
    public boolean showProgressInControlMode;
    public String backgroundColor;
    public boolean enableProgressGesture;
    public boolean enablePlayGesture;
    public boolean showCenterPlayBtn;
    public boolean underGameView;
    public boolean autoPauseIfNavigate;
    public boolean autoPauseIfOpenNative;
    public TextureView videoView;
}
