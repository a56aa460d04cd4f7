package global.runtime;

import android.app.Application;
import android.os.Bundle;

import java.io.File;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/** Builds a game handle as RuntimeImpl does, with the start options its checks ask for. */
final class MediaGameFixture {
    private MediaGameFixture() {
    }

    static GameSystemBase newGame(String coreAssetsPath) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("game").toFile();
        Bundle options = new Bundle();
        options.putString("rt_game_http_cache_path", new File(root, "http").getPath());
        options.putInt("rt_game_http_cache_limit_storage", 1);
        options.putString("rt_core_assets_path", coreAssetsPath);
        GameSystemBase game = new SUDRuntimeGameHandleImpl(app, options);
        Bundle start = new Bundle();
        start.putString("rt_core_assets_path", coreAssetsPath);
        start.putString("rt_user_game_local_storage_path", new File(root, "storage.db").getPath());
        for (String key : new String[]{"rt_user_game_temp_path", "rt_user_game_data_path", "rt_user_game_cache_path"}) {
            File dir = new File(root, key);
            dir.mkdirs();
            start.putString(key, dir.getPath());
        }
        if (!game.setGameStartOptions("game1", start)) {
            throw new IllegalStateException("start options refused");
        }
        return game;
    }
}
