/*
 * Bridges a game view to its native counterpart. The constructor builds the native object from the
 * system's pointer, registers a state listener, and hands the pointer to CleanerRegistry. finalize
 * destroys the native object only when that registration failed. onTouchEvent filters MotionEvents
 * down to pointers tracked in activePointerIds. It packs their ids, positions and pressures into
 * flat arrays and posts them with action codes that reuse MotionEvent's ACTION_DOWN, UP, MOVE and
 * CANCEL values. _onFinishDrawing passes drawing to the registered RenderCallbackAdapter.
 */
package global.runtime;

import android.view.MotionEvent;
import android.view.Surface;

import java.util.HashSet;

final class GameViewJNI {
    static {
        // Runs NativeInit once when the class loads, before any instance can call a native method.
        NativeInit();
    }

    /**
     * Handle returned by nativeConstruct and passed to every native call; finalize zeroes it after
     * destructing.
     */
    public long nativePtr;
    /**
     * When true, CleanerRegistry owns the native object and finalize leaves it alone; when false,
     * finalize calls nativeDestruct itself.
     */
    public boolean registered;

    private native static void NativeInit();

    private native static void NativePostTouchEvent(long ptr, int actionMasked, int pointerCount,
                                                    int[] pointerIds, float[] pressedXYS, int[] actionPointerIds);

    private native long nativeConstruct(long systemJNIPtr);

    final native void nativeCreate(long nativePtr);

    final native void nativeDestroy(long nativePtr);

    native static void nativeDestruct(long nativePtr);

    private native void nativeSurfaceCreated(long nativePtr, Surface surface, int width,
                                             int height);

    private native void nativeSurfaceDestroy(long nativePtr);

    private native void nativeSurfaceChange(long nativePtr, Surface surface, int format,
                                            int width, int height);

    private native void nativeRegisterRenderCallback(long nativePtr, boolean registered);

    private native void nativeInitSize(long surfacePtr, int width, int height);

    /**
     * Ids of pointers that went down while touchMode was 3; up, move and cancel events are
     * forwarded only if they involve one of these ids.
     */
    public final HashSet activePointerIds;
    public int touchMode;

    public RenderCallback renderCallback;

    public GameViewJNI(GameSystemJNI systemJNI) {
        activePointerIds = new HashSet();
        registered = false;
        touchMode = 0;

        this.nativePtr = nativeConstruct(systemJNI.getJNIPtr());
        systemJNI.addGameStateChangeListener(new GameViewStateListener(this));
        // Must follow nativeConstruct because the NativeViewDestructTask wraps the pointer it
        // returned.
        registered = CleanerRegistry.register(this, new NativeViewDestructTask(nativePtr));
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (!registered) {
            nativeDestruct(nativePtr);
            nativePtr = 0;
        }
    }

    /**
     * pressedXYS holds all x values, then all y values, then all pressures, each block
     * pointerCount long; with two pointers it is [x0, x1, y0, y1, p0, p1].
     */
    private void _postTouchEvent(MotionEvent event, int actionMasked, int pointerCount, int[] actionPointerIds) {

        int[] pointerIds;
        int i;
        float[] pressedXYS;
        pointerIds = new int[pointerCount];
        pressedXYS = new float[3 * pointerCount];

        for (i = 0; i < pointerCount; ++i) {
            pointerIds[i] = event.getPointerId(i);
            pressedXYS[i] = event.getX(i);
            pressedXYS[i + pointerCount] = event.getY(i);
            pressedXYS[i + 2 * pointerCount] = event.getPressure(i);
        }

        NativePostTouchEvent(nativePtr, actionMasked, pointerCount, pointerIds, pressedXYS, actionPointerIds);
    }

    /**
     * The three ints are forwarded to native code unchanged and in the same order.
     */
    public void surfaceChange(Surface surface, int format, int width, int height) {
        nativeSurfaceChange(nativePtr, surface, format, width, height);
    }

    public void surfaceCreated(Surface surface, int width, int height) {
        nativeSurfaceCreated(nativePtr, surface, width, height);
    }

    public void surfaceDestroy() {
        nativeSurfaceDestroy(nativePtr);
    }

    public boolean onTouchEvent(MotionEvent event) {
        int pointerActionMasked = event.getActionMasked();
        int[] pointerIds;
        int pointerCount;
        int pointerIndex;
        HashSet pointerIdSet;
        int pointerId;
        int historySize;
        int[] eventPointerIds;
        switch (pointerActionMasked) {
            // Down and pointer-down are always consumed, but the pointer is tracked and posted
            // only when touchMode is 3; otherwise it is ignored, and its later events are ignored
            // as well.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (touchMode == 3) {
                    pointerCount = event.getPointerCount();
                    pointerIndex = event.getActionIndex();
                    activePointerIds.add(event.getPointerId(pointerIndex));
                    pointerId = event.getPointerId(pointerIndex);

                    _postTouchEvent(event, 0, pointerCount, new int[]{pointerId});
                }

                return true;
            // The lifting pointer is intersected with the tracked set; if it is tracked, code 1 is
            // posted in mode 3 and code 3 otherwise, and the pointer is then forgotten.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (!activePointerIds.isEmpty()) {

                    pointerIndex = event.getActionIndex();
                    pointerIdSet = new HashSet();
                    pointerIdSet.add(event.getPointerId(pointerIndex));
                    pointerIdSet.retainAll(activePointerIds);
                    if (!pointerIdSet.isEmpty()) {
                        pointerCount = event.getPointerCount();
                        pointerId = event.getPointerId(pointerIndex);

                        if (touchMode == 3) {
                            _postTouchEvent(event, 1, pointerCount, new int[]{pointerId});
                        } else {
                            _postTouchEvent(event, 3, pointerCount, new int[]{pointerId});
                        }

                        activePointerIds.removeAll(pointerIdSet);
                    }
                }

                return true;
            // Posts only when at least one pointer in the event is tracked.
            case MotionEvent.ACTION_MOVE:
                if (!activePointerIds.isEmpty()) {
                    pointerCount = event.getPointerCount();
                    pointerIdSet = new HashSet();

                    for (pointerId = 0; pointerId < pointerCount; ++pointerId) {
                        pointerIdSet.add(event.getPointerId(pointerId));
                    }

                    pointerIdSet.retainAll(activePointerIds);
                    if (!pointerIdSet.isEmpty()) {
                        pointerIds = new int[pointerCount];
                        pointerIndex = 0;
                        historySize = event.getHistorySize();
                        // 只收集相对历史记录确实移动过的触点
                        if (historySize > 0) {
                            for (int i = 0; i < pointerCount; ++i) {
                                float xPos = event.getX(i);
                                float yPos = event.getY(i);
                                for (int j = 0; j < historySize; ++j) {
                                    if (xPos != event.getHistoricalX(i, j) || yPos != event.getHistoricalY(i, j)) {
                                        pointerIds[pointerIndex++] = event.getPointerId(i);
                                        break;
                                    }
                                }
                            }
                        }
                        eventPointerIds = new int[pointerIndex];
                        System.arraycopy(pointerIds, 0, eventPointerIds, 0, pointerIndex);

                        if (touchMode == 3) {
                            _postTouchEvent(event, 2, pointerCount, eventPointerIds);
                        } else {
                            // Outside mode 3 a move posts code 3 and stops tracking every tracked
                            // pointer in the event, so their later moves are dropped.
                            _postTouchEvent(event, 3, pointerCount, eventPointerIds);
                            activePointerIds.removeAll(pointerIdSet);
                        }
                    }

                }

                return true;
            // Cancel posts code 3 with every pointer id in the event and forgets the tracked ones.
            case MotionEvent.ACTION_CANCEL:
                if (!activePointerIds.isEmpty()) {
                    pointerCount = event.getPointerCount();
                    pointerIdSet = new HashSet();
                    for (pointerIndex = 0; pointerIndex < pointerCount; ++pointerIndex) {
                        pointerIdSet.add(event.getPointerId(pointerIndex));
                    }

                    pointerIdSet.retainAll(activePointerIds);
                    if (!pointerIdSet.isEmpty()) {
                        pointerIds = new int[pointerCount];
                        for (pointerIndex = 0; pointerIndex < pointerCount; ++pointerIndex) {
                            pointerIds[pointerIndex] = event.getPointerId(pointerIndex);
                        }

                        _postTouchEvent(event, 3, pointerCount, pointerIds);
                        activePointerIds.removeAll(pointerIdSet);
                    }
                }

                return true;
            // Other actions, such as hover, are not consumed.
            default:
                return false;
        }
    }

    /**
     * Native code is told only whether a callback exists, not which one.
     */
    public void setRenderCallback(RenderCallback renderCallback) {
        this.renderCallback = renderCallback;
        nativeRegisterRenderCallback(this.nativePtr, renderCallback != null);
    }

    public void onSizeChanged(int width, int height) {
        nativeInitSize(nativePtr, width, height);
    }

    /**
     * The cast requires the callback set through setRenderCallback to be a RenderCallbackAdapter;
     * its listener receives the native pointer to draw the frame. A null callback makes this a no-op.
     */
    private void _onFinishDrawing(long nativePtr) {
        RenderCallback renderCallback = this.renderCallback;
        RenderCallbackAdapter gameRenderer;
        if (renderCallback == null) {
            return;
        }
        gameRenderer = (RenderCallbackAdapter) renderCallback;
        gameRenderer.listener.onDrawFrame(nativePtr);
    }

}
