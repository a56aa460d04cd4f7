/*
 * Stores a string in a Bundle under prefix plus index; for example, prefix "k" with index 2 gives
 * key "k2".
 */
package global.runtime;

import android.os.Bundle;

public abstract class BundleUtil {
    
    public static void putIndexedString(String prefix, int index, Bundle bundle, String value) {
        bundle.putString(prefix + index, value);
    }
}
