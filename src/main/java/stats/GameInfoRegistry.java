/*
 * The per-game GameInfo of this process, the channel the SDK runs in, and the service that
 * reports runs.
 */
package stats;

import game.GameInfo;

import java.util.HashMap;

import opcore.RuntimeManager;
import u.RuntimeHttpService;

public final class GameInfoRegistry {
    private static final HashMap<String, GameInfo> infos = new HashMap<>();
    /**
     * The channel of the current init: the host build's vendor, else the server's channel_id.
     */
    public static int channel;
    public static final RuntimeHttpService reporter = RuntimeManager.service;

    /** The game's info, created empty on first use. */
    public static synchronized GameInfo find(String gameId) {
        GameInfo info = infos.get(gameId);
        if (info == null) {
            info = new GameInfo();
            info.gameId = gameId;
            infos.put(gameId, info);
        }
        return info;
    }

    /** The host build's vendor: 1 oppo, 2 honor, 3 xiaomi, 0 none. */
    public static int getVendorType() {
        return RuntimeManager.platformType;
    }
}
