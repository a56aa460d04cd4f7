/*
 * The game handle as the host sees it: lifecycle, the game view, and the listeners and callbacks
 * through which the engine asks the host. Implemented by GameSystemBase (the core's handle) and by
 * RenroNia.GameStateWrapper around it.
 */
package global.runtime;

import android.os.Bundle;
import android.view.View;

/**
 * The host wires itself in through the set methods, each of which takes exactly one listener or
 * handler object per kind of engine request.
 */
public interface GameStateSource {

    boolean setGameStartOptions(String gameId, Bundle options);

    void create();

    void start(String path);

    void play();

    void pause();

    void stop(String reason);

    void destroy();

    /**
     * The returned int uses the state numbering given on StateListener.
     */
    int getGameState();

    /**
     * SystemInfoModule.captureSnapshot reads this view's width, height and window position on the
     * main thread.
     */
    View getGameView();

    AudioSessionApi getGameAudioSession();

    /**
     * The id is a long, the same type MediaPlayerCreatedListener.onMediaPlayerCreated delivers and
     * MediaPlayerHandle.getInstanceID returns.
     */
    MediaPlayerHandle getMediaPlayerHandle(long handleId);

    void setGameStateListener(StateListener listener);

    void setGameDrawFrameListener(DrawFrameListener listener);

    void setGameLoadSubpackageListener(SubpackageLoadListener listener);

    void setGameScreenStateChangeListener(BrightnessListener listener);

    void setGameQueryClipboardListener(ClipboardQueryListener listener);

    void setGameFatalErrorListener(FatalErrorListener listener);

    void setGameQueryExitListener(QueryExitListener listener);

    void setGameQueryPermissionListener(PermissionQueryHandler listener);

    void setGameQuerySystemPermissionListener(PermissionListener listener);

    void setCustomCommandListener(CustomCommandListener listener);

    void setMediaPlayerCreatedListener(MediaPlayerCreatedListener listener);

    /**
     * The script result comes back asynchronously as a String plus a Bundle, or as a Throwable
     * through the callback's failure method.
     */
    void runScript(String script, ScriptCallback callback);

    boolean registerExtendedClient(String name, Object client);

    Bundle getDebuggableState();

    /** Game states: 0 unavailable, 1 waiting, 2 running, 3 playing. */
    interface StateListener {
        /**
         * SubpackageStateListener depends on this running before a 0-to-1 change and on onFailure
         * being called with the same from and to pair when that change fails, to keep its native
         * create and destroy paired.
         */
        void preStateChange(int from, int to);

        void onStateChanged(int from, int to);

        void onFailure(int from, int to, Throwable error);
    }

    interface QueryExitListener {
        void onQueryExit(String appId, String detail);
    }

    interface FatalErrorListener {
        void onError(String message);
    }

    interface MediaPlayerCreatedListener {
        void onMediaPlayerCreated(long handleId);
    }

    interface DrawFrameListener {
        void onDrawFrame(long frameTime);
    }

    interface ScriptCallback {
        void onSuccess(String result, Bundle bundle);

        void onFailure(Throwable error);
    }

    interface CustomCommandListener {
        /**
         * The asynchronous and synchronous variants receive the same pair of arguments: a
         * ResultCallback for the reply and a Bundle of arguments.
         */
        void onCallCustomCommand(ResultCallback callback, Bundle args);

        void onCallCustomCommandSync(ResultCallback callback, Bundle args);
    }

    /** Collects a custom command's results; success or failure ends the call. */
    interface ResultCallback {
        void success();

        /**
         * Failure carries only a String code; no partial results are passed here.
         */
        void failure(String code);

        void pushResult(String value);

        void pushResult(boolean value);

        /**
         * There is no int overload, so an int argument widens to this long version; a float
         * argument likewise resolves to the double version.
         */
        void pushResult(long value);

        void pushResult(double value);

        void pushResult(byte[] value);

        void pushResult(short[] value);

        void pushResult(int[] value);

        void pushResult(float[] value);

        void pushResult(double[] value);

        void pushResult(String[] value);

        void pushResult(boolean[] value);

        /**
         * A bare null argument to pushResult would match several reference-typed overloads (String
         * and the array types) and would not compile, so null gets its own method.
         */
        void pushResultNull();
    }

    interface BrightnessListener {
        /**
         * Each query gets the requested value plus an info Bundle and answers with a boolean.
         */
        boolean queryChangeScreenBrightness(float brightness, Bundle info);

        boolean queryChangeScreenKeepOn(boolean keepOn, Bundle info);
    }

    interface ClipboardCallback {
        void success(String text);

        void failure();
    }

    /**
     * Setting and getting both receive a text String and one ClipboardCallback; success returns a
     * String, failure carries nothing.
     */
    interface ClipboardQueryListener {
        void onSetClipboardData(ClipboardCallback callback, String text);

        void onGetClipboardData(ClipboardCallback callback, String text);
    }

    interface PermissionCallback {
        void continueQuerySystemPermission(String permission);
    }

    /** status: 1 granted, 2 not granted. */
    interface PermissionListener {
        /**
         * The listener receives the api, permission, app id, a status code and a service flag, and
         * continues the query by calling the callback's single method with a permission string.
         */
        void beforeQuerySystemPermission(PermissionCallback callback, String api, String permission, String appId, int status, boolean serviceEnabled);
    }

    interface TextCompletionListener {
        void complete(String permission, boolean granted);
    }

    interface PermissionQueryHandler {
        /**
         * The answer goes back through complete with a permission String and a granted flag; scope
         * and callbackId arrive as plain strings.
         */
        void onQueryPermission(TextCompletionListener callback, String scope, String callbackId);
    }

    interface SubpackageCallback {
        void failure(String reason);

        void success(String absolutePath);

        void progress(long current, long total);
    }

    interface SubpackageLoadListener {
        /**
         * The callback reports progress as two longs, current and total, then ends with either an
         * absolute path on success or a reason String on failure.
         */
        void onLoadSubpackage(SubpackageCallback callback, String path, String version);
    }
}
