/*
 * Engine stand-in for global.runtime.ModuleRuntimeSubpackageJNI: takes the outcome of a subpackage
 * load the engine asked for.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Both outcomes of a subpackage load are only recorded in EngineRecord, with the game id and their
 * other arguments.
 */
@Implements(className = "global.runtime.ModuleRuntimeSubpackageJNI", isInAndroidSdk = false)
public class ShadowModuleRuntimeSubpackageJNI {

    @Implementation
    protected void nativeOnLoadSubpackageSuccess(long nativePtr, String gameId, String url, String resourcePath) {
        EngineRecord.record("nativeOnLoadSubpackageSuccess", nativePtr, gameId, url, resourcePath);
    }

    @Implementation
    protected void nativeOnLoadSubpackageFailure(long nativePtr, String gameId, String content) {
        EngineRecord.record("nativeOnLoadSubpackageFailure", nativePtr, gameId, content);
    }
}
