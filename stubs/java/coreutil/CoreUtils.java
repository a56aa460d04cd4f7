/* Stand-in for the GI host framework (not available here): the host's core helpers, its Cocos engine version and a file copy reporting an OperationResult. */
package coreutil;

import common.OperationResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class CoreUtils {
    private CoreUtils() {}

    /** The Cocos engine version this host is built for; cores are kept per version. */
    public static String getCocosVersion() {
        return "3.8.3";
    }

    public static OperationResult copyFile(String source, String target) {
        OperationResult result = new OperationResult();
        try {
            File to = new File(target);
            to.getParentFile().mkdirs();
            Files.copy(new File(source).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            result.code = -1;
            result.message = "copy " + source + " fail:" + e;
        }
        return result;
    }
}
