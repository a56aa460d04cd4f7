package global.runtime;

public final class DeviceIdUtils {
    // The label for a value that has no name of its own.
    public static String getUnknown(int value, String fallback) {
        return fallback;
    }
}
