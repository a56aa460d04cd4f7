/*
 * Declares the native lookup of a config JSON string by group, app_id and entry.
 */
package global.runtime;

abstract class GameConfigJNI {
    public static native String NativeGetConfigJsonString(String group, String app_id, String entry, String default_val);
}
