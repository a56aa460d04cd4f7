/*
 * Receives Android memory and configuration callbacks and forwards memory pressure to the native
 * game system.
 */
package global.runtime;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.util.Log;

public final class SystemMemoryCallbacks implements ComponentCallbacks2 {
    
    public final GameSystemJNI gameSystem;

    public SystemMemoryCallbacks(GameSystemJNI jni) {
        gameSystem = jni;
    }

    /**
     * Every trim level, whatever its value, triggers the same native trim as onLowMemory. Each
     * event is also written to both the native log and the Android log.
     */
    @Override
    public final void onTrimMemory(int trimLevel) {
        SUDRuntimeLogJNI.Log(4, "rt_game_system_jni", "On trim memory!");
        Log.w("rt_game_system_jni", "On trim memory!");
        gameSystem.nativeTrimMemory(gameSystem.nativePtr);
    }

    @Override
    public final void onLowMemory() {
        SUDRuntimeLogJNI.Log(4, "rt_game_system_jni", "On low memory!");
        Log.w("rt_game_system_jni", "On low memory!");
        gameSystem.nativeTrimMemory(gameSystem.nativePtr);
    }

    /**
     * Configuration changes are only logged, and no state is updated.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        SUDRuntimeLogJNI.Log(4, "rt_game_system_jni", "cal onConfigurationChanged function is empty implementation");
        Log.w("rt_game_system_jni", "cal onConfigurationChanged function is empty implementation");
    }
}
