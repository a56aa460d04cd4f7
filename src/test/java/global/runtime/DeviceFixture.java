package global.runtime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import engine.EngineRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Makes a game and reads what the engine stand-in received for it. */
final class DeviceFixture {
    private DeviceFixture() {
    }

    /** A game handle as RuntimeImpl builds it, on the given context (an Activity hosts its view). */
    static GameSystemBase newGame(Context context) throws Exception {
        File root = Files.createTempDirectory("game").toFile();
        Bundle options = new Bundle();
        options.putString("rt_game_http_cache_path", new File(root, "http").getPath());
        options.putInt("rt_game_http_cache_limit_storage", 1);
        GameSystemBase game = new SUDRuntimeGameHandleImpl(context, options);
        Bundle start = new Bundle();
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

    /** The module object the engine was handed through its JNI class's nativeCreate. */
    static Object module(String jniClass) {
        return last(jniClass + ".nativeCreate").get(0);
    }

    /** Arguments after the game pointer of the last call of a native method, or null if none. */
    static List<Object> last(String nativeName) {
        List<EngineRecord.Call> calls = EngineRecord.calls(nativeName);
        if (calls.isEmpty()) {
            return null;
        }
        Object[] args = calls.get(calls.size() - 1).args;
        return Arrays.asList(args).subList(1, args.length);
    }

    /** How often the game received a native method in this test. */
    static int count(String nativeName) {
        return EngineRecord.calls(nativeName).size();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
