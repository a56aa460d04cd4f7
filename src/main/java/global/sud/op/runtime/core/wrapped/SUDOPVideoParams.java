/*
 * A video a game asks the host to create: placement, look and behaviour, the view to show it in
 * and its control.
 */
package global.sud.op.runtime.core.wrapped;

import android.view.TextureView;

public class SUDOPVideoParams {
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
    public SUDOPVideoControl videoControl;
}
