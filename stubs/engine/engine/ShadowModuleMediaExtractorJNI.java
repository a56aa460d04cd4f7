/*
 * Engine stand-in for global.runtime.ModuleMediaExtractorJNI: notes each prepare and the thread it
 * ran on.
 */
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "global.runtime.ModuleMediaExtractorJNI", isInAndroidSdk = false)
public class ShadowModuleMediaExtractorJNI {

    @Implementation
    protected static void nativePrepare(long nativeExtractor) {
        EngineRecord.record("nativePrepare", nativeExtractor, Thread.currentThread().getName());
    }
}
