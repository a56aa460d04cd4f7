/*
 * Engine stand-in for global.runtime.GameSystemJNI: a game system object whose lifecycle natives
 * report success and move the state through _onPreStateChanged/_onStateChanged as the engine
 * does (create 0->1, start 1->2, play ->3, pause 3->2, stop ->1, destroy ->0).
 */
package engine;

import android.content.Context;

import okhttp3.OkHttpClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Each lifecycle native calls _onPreStateChanged and then _onStateChanged on the real object by
 * reflection, with the target state, and then returns true. Nothing checks the current state,
 * nativeTrimMemory and the listener setting only record, and nativeConstruct leaves out the
 * context and client.
 */
@Implements(className = "global.runtime.GameSystemJNI", isInAndroidSdk = false)
public class ShadowGameSystemJNI {
    @RealObject
    private Object real;

    @Implementation
    protected long nativeConstruct(Context context, OkHttpClient client, String sourceDir, String[] env, int width, int height) {
        EngineRecord.record("nativeConstruct", sourceDir, env, width, height);
        return EngineRecord.pointer();
    }

    @Implementation
    protected static void nativeDestruct(long ptr) {
        EngineRecord.record("GameSystemJNI.nativeDestruct", ptr);
    }

    @Implementation
    protected boolean nativeCreate(long ptr, String[] env) {
        EngineRecord.record("nativeCreate", ptr, env);
        return change(1);
    }

    @Implementation
    protected boolean nativeStart(long ptr, String path, String[] env) {
        EngineRecord.record("nativeStart", ptr, path, env);
        return change(2);
    }

    @Implementation
    protected boolean nativePlay(long ptr) {
        EngineRecord.record("nativePlay", ptr);
        return change(3);
    }

    @Implementation
    protected boolean nativePause(long ptr) {
        EngineRecord.record("nativePause", ptr);
        return change(2);
    }

    @Implementation
    protected boolean nativeStop(long ptr, String stopCode) {
        EngineRecord.record("nativeStop", ptr, stopCode);
        return change(1);
    }

    @Implementation
    protected boolean nativeDestroy(long ptr) {
        EngineRecord.record("nativeDestroy", ptr);
        return change(0);
    }

    @Implementation
    protected void nativeTrimMemory(long ptr) {
        EngineRecord.record("nativeTrimMemory", ptr);
    }

    @Implementation
    protected void nativeSetMediaPlayerCreatedListener(long ptr, boolean enabled) {
        EngineRecord.record("nativeSetMediaPlayerCreatedListener", ptr, enabled);
    }

    private boolean change(int next) {
        ReflectionHelpers.callInstanceMethod(real, "_onPreStateChanged", ClassParameter.from(int.class, next));
        ReflectionHelpers.callInstanceMethod(real, "_onStateChanged", ClassParameter.from(int.class, next));
        return true;
    }
}
