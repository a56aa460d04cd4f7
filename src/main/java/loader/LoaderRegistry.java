/*
 * The subpackage lists of the games of this process, by game and code version, fetched from the
 * server once; callers that ask while a fetch is running wait for it.
 */
package loader;

import a0.SubpackageConfig;

import java.util.ArrayList;
import java.util.HashMap;

import opcore.RuntimeManager;
import w.SdkCallback;

public final class LoaderRegistry {
    public static final LoaderRegistry instance = new LoaderRegistry();

    private final HashMap<String, SubpackageConfig> configs = new HashMap<>();
    private final HashMap<String, ArrayList<SdkCallback>> waiting = new HashMap<>();

    public void load(String gameId, String codeVersion, SdkCallback callback) {
        String key = gameId + "|" + codeVersion;
        SubpackageConfig config;
        synchronized (this) {
            config = configs.get(key);
            if (config == null) {
                ArrayList<SdkCallback> callbacks = waiting.get(key);
                if (callbacks != null) {
                    callbacks.add(callback);
                    return;
                }
                callbacks = new ArrayList<>();
                callbacks.add(callback);
                waiting.put(key, callbacks);
            }
        }
        if (config != null) {
            callback.onSuccess(config);
            return;
        }
        RuntimeManager.service.getGameSubpackagesAsync(gameId, codeVersion, new SdkCallback() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<SdkCallback> callbacks;
                synchronized (LoaderRegistry.this) {
                    configs.put(key, (SubpackageConfig) result);
                    callbacks = waiting.remove(key);
                }
                for (SdkCallback each : callbacks) {
                    each.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                ArrayList<SdkCallback> callbacks;
                synchronized (LoaderRegistry.this) {
                    callbacks = waiting.remove(key);
                }
                for (SdkCallback each : callbacks) {
                    each.onFailure(code, message);
                }
            }
        });
    }
}
