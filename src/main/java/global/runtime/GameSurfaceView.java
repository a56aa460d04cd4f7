/*
 * Hosts the game's drawing surface and forwards its events. Touches go to gameView, surface
 * lifecycle events go to both the GameHost and gameView, and screen-position changes go to the
 * GameHost. The host is held weakly and each callback checks it, so events stop once the host is
 * collected. onSizeChanged caches the size that surfaceCreated later reports.
 */
package global.runtime;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import java.lang.ref.WeakReference;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback, OnGlobalLayoutListener
{
	/**
	 * Weak so this view does not keep the host alive; it is stored untyped and cast back to
	 * GameHost at each use. The constructors without a host leave it empty, so no event is passed
	 * on.
	 */
	public WeakReference hostRef = new WeakReference(null);
	public boolean firstLayout = true;
	public GameViewJNI gameView;
	public int viewWidth = 0;
	public int viewHeight = 0;

	/**
	 * Starts at Integer.MIN_VALUE so that the first global layout reports its position, unless the
	 * view sits at exactly that coordinate.
	 */
	public final int[] lastPosition  = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE} ;
	public final int[] screenLocation = new int[2];
	
	public GameSurfaceView(Context context, GameHost ref, GameViewJNI view){
		super(context);
		this.hostRef = new WeakReference(ref);
		this.gameView = view;

		// A transparent background and a translucent pixel format give the surface an alpha
		// channel.
		setBackgroundColor(0);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}	
	
	/**
	 * Programmatic constructor of Surface View
	 */
	public GameSurfaceView(Context context) {
		super(context);
		
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	
	public GameSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public GameSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return this.gameView != null ? this.gameView.onTouchEvent(event) : super.onTouchEvent(event);
	}
	
	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(isInEditMode()){
			return;
		}
		
		viewWidth = w;
		viewHeight = h;
		// Only the first size goes straight to gameView. Later sizes only update viewWidth and
		// viewHeight, and gameView learns of them through surfaceChanged.
		if (firstLayout) {
			firstLayout = false;
			GameHost ref = (GameHost)hostRef.get();
			if(ref != null){
				gameView.onSizeChanged(w, h);
			}
		}
	}
	
	public final void onGlobalLayout() {
		GameHost ref = (GameHost)hostRef.get();
		if(ref == null)
		{
			return;
		}
		
		// Reuses screenLocation instead of allocating on each layout. For example, a move from
		// (0,120) to (0,80) is reported once, and a repeat of (0,80) returns early.
		GameSurfaceView.this.getLocationOnScreen(this.screenLocation);
		if(this.screenLocation[0] == this.lastPosition[0]
				&& this.screenLocation[1] == this.lastPosition[1]) // no-changes?
		{
			return; 
		}
		
		// update cached position
		this.lastPosition[0] = this.screenLocation[0];
		this.lastPosition[1] = this.screenLocation[1];

		ref.onGameViewPositionChanged(this.screenLocation[0], this.screenLocation[1]);
	}

	/* SurfaceHolder.Callback */
	public final void surfaceCreated(SurfaceHolder holder) {
		GameHost ref = (GameHost)hostRef.get();
		if(ref != null){
			// Uses the size cached by onSizeChanged, which is 0 by 0 if no size has arrived yet;
			// the host is told before gameView.
			ref.onGameViewSizeChanged(viewWidth, viewHeight);
			gameView.surfaceCreated(holder.getSurface(), viewWidth, viewHeight);
		}
	}

	public final void surfaceDestroyed(SurfaceHolder holder) {
		GameHost ref = (GameHost)hostRef.get();
		if(ref != null){
			gameView.surfaceDestroy();
		}		
	}

	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		GameHost ref = (GameHost)hostRef.get();
		if(ref != null){
			ref.onGameViewSizeChanged(w, h);
			gameView.surfaceChange(holder.getSurface(), format, w, h);
		}
	}
}
