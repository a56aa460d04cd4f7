/*
 * Static wrapper that passes all four arguments to the native config lookup unchanged.
 */
package global.runtime;

public class GameConfigImpl extends GameConfigJNI {

    public static String GetConfigJsonString(String group, String app_id, String entry, String default_val) {
        return NativeGetConfigJsonString(group, app_id, entry, default_val);
    }

}
