/*
 * Hosts the game's render surface and connects it to a GameViewJNI and a weakly held
 * GameHost. Touch events go straight to the JNI object. SurfaceTexture availability,
 * resizing and destruction are passed to native code through surfaceChange and surfaceDestroy, and
 * size and screen-position changes are reported to the callback. Every lifecycle hook first checks
 * that the callback is still reachable and skips the native call if it has been cleared. Only the
 * four-argument constructor sets both listenerRef and viewJni.
 */
package global.runtime;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

import java.lang.ref.WeakReference;

public class GameTextureView extends TextureView implements SurfaceTextureListener, OnGlobalLayoutListener {
    /**
     * Held weakly so the view does not keep the callback alive; each hook reads it and skips
     * native work once it has been cleared. The constructors without a callback leave it empty.
     */
    public WeakReference listenerRef = new WeakReference(null);
    public GameViewJNI viewJni;
    /**
     * Starts true in every constructor and is cleared by the first non-edit-mode onSizeChanged, so
     * nativeInitSize is sent at most once; later resizes reach native code only through
     * onSurfaceTextureSizeChanged.
     */
    public boolean awaitingFirstSize;
    /**
     * Last position reported to the callback; the Integer.MIN_VALUE sentinel guarantees the first
     * real screen position differs, so the first layout pass always reports.
     */
    public final int[] lastLocation;
    /**
     * Reused scratch buffer filled by getLocationOnScreen on every layout pass, compared against
     * lastLocation.
     */
    public final int[] screenLocation;

    public GameTextureView(Context context) {
        super(context);
        this.awaitingFirstSize = true;
        this.lastLocation = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
        this.screenLocation = new int[2];
        this.setSurfaceTextureListener(this);
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public GameTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.awaitingFirstSize = true;
        this.lastLocation = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
        this.screenLocation = new int[2];
        this.setSurfaceTextureListener(this);
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public GameTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.awaitingFirstSize = true;
        this.lastLocation = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
        this.screenLocation = new int[2];
        this.setSurfaceTextureListener(this);
        this.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public final boolean onTouchEvent(MotionEvent event) {
        return viewJni != null ? viewJni.onTouchEvent(event) : super.onTouchEvent(event);
    }

    /**
     * The only constructor that wires the callback and JNI object; setOpaque(false) lets content
     * behind the view show through transparent pixels.
     */
    public GameTextureView(Context context, GameHost callback, GameViewJNI jni) {
        super(context);
        awaitingFirstSize = true;
        lastLocation = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
        screenLocation = new int[2];
        listenerRef = new WeakReference(callback);
        viewJni = jni;
        setSurfaceTextureListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        setOpaque(false);
    }

    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The base handler resizes the texture's buffer and calls onSurfaceTextureSizeChanged.
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // In the layout editor there is no native side, so nothing is initialised.
        if (isInEditMode()) return;
        // 只在第一次尺寸确定时初始化原生尺寸
        if (awaitingFirstSize) {
            awaitingFirstSize = false;
            // The callback is fetched only as a liveness check; its value is not used beyond the
            // null test.
            GameHost listener = (GameHost) listenerRef.get();
            if (listener != null) {
                this.viewJni.onSizeChanged(width, height);
            }
        }
    }

    public final void onGlobalLayout() {
        GameHost listener = (GameHost) listenerRef.get();
        if (listener != null) {
            this.getLocationOnScreen(this.screenLocation);
            // 仅在屏幕位置变化时通知
            if (this.screenLocation[0] != this.lastLocation[0] || this.screenLocation[1] != this.lastLocation[1]) {
                this.lastLocation[0] = this.screenLocation[0];
                this.lastLocation[1] = this.screenLocation[1];
                listener.onGameViewPositionChanged(this.screenLocation[0], this.screenLocation[1]);
            }

        }
    }

    /**
     * A new Surface wraps the texture on each call; the callback learns the size first, then
     * surfaceChange receives 0, width and height as its three int arguments.
     */
    public final void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        Surface surface = new Surface(texture);
        GameHost listener = (GameHost) listenerRef.get();
        if (listener != null) {
            listener.onGameViewSizeChanged(width, height);
            viewJni.surfaceChange(surface, 0, width, height);
        }
    }

    public final void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        Surface surface = new Surface(texture);
        GameHost listener = (GameHost) this.listenerRef.get();
        if (listener != null) {
            listener.onGameViewSizeChanged(width, height);
            viewJni.surfaceChange(surface, 0, width, height);
        }
    }

    /**
     * Returning true lets the framework release the SurfaceTexture after this returns; the native
     * surface is torn down only while the callback is alive.
     */
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        GameHost listener = (GameHost) this.listenerRef.get();
        if (listener != null) {
            viewJni.surfaceDestroy();
        }

        return true;
    }

    /**
     * Frame updates need no handling here.
     */
    public final void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
