/*
 * The load info of each game whose package was loaded in this process, by game id.
 */
package core;

import java.util.HashMap;

import entity.GameLoadInfo;

public final class SudCore {
    private static final HashMap<String, GameLoadInfo> loadInfos = new HashMap<>();
    /**
     * How directory packages are read: 1 means their manifest's subpackages get roots and their
     * plugins are resolved.
     */
    public static int mode = 1;

    private SudCore() {}

    public static synchronized void putLoadInfo(String gameId, GameLoadInfo info) {
        loadInfos.put(gameId, info);
    }

    public static int loadMode() {
        return mode;
    }
}
