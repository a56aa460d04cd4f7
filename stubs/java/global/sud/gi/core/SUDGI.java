/* Stand-in for the GI host framework's config holder (not on any registry): the host fills the map. */
package global.sud.gi.core;

import java.util.HashMap;
import java.util.Map;

public final class SUDGI {
    private static final Cfg CFG = new Cfg();

    private SUDGI() {}

    public static Cfg getCfg() {
        return CFG;
    }

    public static final class Cfg {
        private final Map<String, String> advancedConfigMap = new HashMap<>();

        public Map<String, String> getAdvancedConfigMap() {
            return advancedConfigMap;
        }
    }
}
