/*
 * Exposes a game's JSON configuration through the SUDRTGameConfig getters. The JSON is read from the
 * config file when that works. Otherwise the loaded runtime core is asked, by reflection, to build
 * it from the game id, paths and extra config. Every getter reads the single config object with a
 * default, and nested objects are flattened into Bundles of strings by toBundle.
 */
package RenroNia;

import android.os.Bundle;
import android.util.Log;

import global.runtime.CoreHandle;
import global.sud.op.runtime.core.SUDRTGameConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import util.FileUtils;
import util.RtLog;

/**
 * The main configuration of the game runtime
 *
 */
public final class GameConfig implements SUDRTGameConfig {

    /**
     * Parsed config, read on demand by every getter; with the no-arg constructor every getter
     * returns its default.
     */
    public final JSONObject config;

    public GameConfig() {
        this.config = new JSONObject();
    }

    public GameConfig(CoreHandle coreHandle, String gameId, File gameRoot, File gameConfigFile, String additionalConfig) {
        // An existing, parseable file wins outright, and the core is never consulted.
        JSONObject config = FileUtils.readJson(gameConfigFile);
        if (config != null) {
            this.config = config;
            return;
        }
        try {
            if (coreHandle == null) {
                throw new Exception("There is no Runtime Core loaded!");
            }
            // The implementation class is looked up through the core object's class loader. A
            // missing class or method ends up thrown from the catch below.
            final Class<?> implementClazz = coreHandle.getClass().getClassLoader().loadClass("global.runtime.GameConfigImpl");

            final Method methodGetConfigJsonString = implementClazz.getDeclaredMethod(
                    "GetConfigJsonString",
                    String.class, String.class, String.class, String.class);

            final String gameRootStr = gameRoot.getAbsolutePath();
            final String gameConfigFileStr = gameConfigFile.getAbsolutePath();
            // Static invocation, hence the null receiver. The four strings are passed in the order
            // the method lookup declared them.
            String configJson = (String) methodGetConfigJsonString.invoke(
                    null,
                    gameId, gameRootStr, gameConfigFileStr, additionalConfig);
            if (configJson == null || configJson.isEmpty()) {
                throw new FileNotFoundException(gameConfigFile.getAbsolutePath());
            }
            this.config = new JSONObject(configJson);
        } catch (Throwable e) {
            // Every failure, checked or not, leaves the constructor with its original type rather
            // than wrapped.
            throw sneakyThrow(e);
        }
    }

    @Override
    public String gameId() {
        return config.optString("gameId", "");
    }

    @Override
    public String version() {
        return config.optString("version", "");
    }

    @Override
    public String deviceOrientation() {
        return config.optString("deviceOrientation", "portrait");
    }

    @Override
    public int getNetworkTimeout(String name) {
        final JSONObject timeouts = config.optJSONObject("networkTimeout");
        // All four known kinds share a 60000 ms default, used when networkTimeout is absent or
        // lacks the key. For example, {"request":5000} gives 5000 for request and 60000 for
        // uploadFile. Any other name is logged and returns -1.
        switch (name) {
            case "request":
                if (null == timeouts) {
                    return 60 * 1000;
                } else {
                    return timeouts.optInt(name, 60 * 1000);
                }
            case "downloadFile":
                if (null == timeouts) {
                    return 60 * 1000;
                } else {
                    return timeouts.optInt(name, 60 * 1000);
                }
            case "uploadFile":
                if (null == timeouts) {
                    return 60 * 1000;
                } else {
                    return timeouts.optInt(name, 60 * 1000);
                }
            case "connectSocket":
                if (null == timeouts) {
                    return 60 * 1000;
                } else {
                    return timeouts.optInt(name, 60 * 1000);
                }
            default:
                RtLog.log(5, "n", "invalid timeout type");
                Log.e("n", "invalid timeout type");
                return -1;
        }

    }

    @Override
    public String[] workers() {
        // A missing or empty workers entry gives an empty array. Otherwise the single path is
        // wrapped in a one-element array.
        String path = config.optString("workers", "");
        if (Objects.equals(path, "")) {
            return new String[]{};
        }
        return new String[]{path};
    }

    @Override
    public boolean showStatusBar() {
        return config.optBoolean("showStatusBar", false);
    }

    @Override
    public String minRuntimeVersion() {
        return config.optString("minRuntimeVersion", "");
    }

    @Override
    public Bundle[] subPackages() {
        JSONArray subPackages = config.optJSONArray("subPackages");
        // The camel-case key takes precedence. The lowercase key is read only when the first is
        // missing or is not an array.
        if (null == subPackages) {
            // (zh) 小写单词开头, 兼容
            subPackages = config.optJSONArray("subpackages");
            if (null == subPackages) {
                return new Bundle[]{};
            }
        }
        ArrayList<Bundle> result = new ArrayList<>();
        for (int i = 0; i < subPackages.length(); i++) {
            // Each entry is flattened by toBundle, so an entry that is not an object yields a null
            // element in the result.
            Bundle sub = toBundle(subPackages.optJSONObject(i));
            result.add(sub);
        }
        return result.toArray(new Bundle[0]);
    }

    @Override
    public Bundle[] plugins() {
        JSONObject plugins = config.optJSONObject("plugins");
        if (null == plugins) {
            return new Bundle[]{};
        }
        ArrayList<Bundle> result = new ArrayList<>();
        Iterator<String> keys = plugins.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject plugin = plugins.optJSONObject(key);
            if (null == plugin) {
                continue;
            }
            // Example: plugins {"pay":{"version":"1"}} becomes one Bundle with name=pay and
            // version=1. A field called name inside the plugin overwrites the key, because it is
            // put afterwards. Non-object values are skipped.
            Bundle bundle = new Bundle();
            bundle.putString("name", key);
            Iterator<String> fieldKeys = plugin.keys();
            while (fieldKeys.hasNext()) {
                String field = fieldKeys.next();
                bundle.putString(field, plugin.optString(field));
            }
            result.add(bundle);
        }

        return result.toArray(new Bundle[0]);
    }

    @Override
    public Bundle permissions() {
        JSONObject perms = config.optJSONObject("permissions");
        // Returns null when the key is absent, as extensions and context also do.
        return toBundle(perms);
    }

    @Override
    public Bundle extensions() {
        JSONObject extensions = config.optJSONObject("extensions");
        return toBundle(extensions);
    }

    @Override
    public Bundle context() {
        JSONObject context = config.optJSONObject("context");
        return toBundle(context);
    }

    @Override
    public String contextSignature() {
        return config.optString("context_signature");
    }

    @Override
    public String contextSignatureVersion() {
        return config.optString("context_signature_version", "");
    }

    /**
     * Converts a flat object into a Bundle of strings. Numbers, booleans and nested objects or
     * arrays are stored as their text, so 3 becomes "3". A null input returns null.
     */
    public static Bundle toBundle(JSONObject o) {
        if (null == o) {
            return null;
        }
        Bundle result = new Bundle();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.putString(key, o.optString(key));
        }
        return result;
    }

    // Rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates and no return
        // value is ever produced.
        throw (T) thrown;
    }

}
