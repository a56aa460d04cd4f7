/*
 * The device ABIs the core files are picked by.
 */
package util;

import android.os.Build;

public final class AbiUtils {
    private AbiUtils() {}

    public static String getPrimaryAbi() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    public static boolean is64Bit() {
        return getPrimaryAbi().contains("64");
    }
}
