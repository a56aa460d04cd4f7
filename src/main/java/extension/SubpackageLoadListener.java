/*
 * Answers the runtime's subpackage load requests for one session. When the session's start request
 * selects the GAME_ID or SIGNATURE path type, it checks the name, gameId and codeVersion. Then, if
 * a SubpackageConfig is already held, it finds the named entry and attaches the request to a
 * SubpackageLoader shared by every request with the same gameId, codeVersion and name, starting a
 * loader only when none is active. Without a config it asks LoaderRegistry for the game's list
 * first, and a SubpackageCallback continues. Any other path type goes to the session's external
 * listener, or succeeds at once if none is set.
 */
package extension;

import android.text.TextUtils;

import global.sud.gi.asr.base.AsrLogger;
import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTGameHandle;
import global.sud.op.runtime.core.SUDRTGamePackageManager;
import global.sud.op.runtime.core.model.SUDOPGamePathType;

import java.util.ArrayList;
import java.util.HashMap;

import app.runtime.wrapper.GameHandleWrapper;
import gamestart.GameStartRequest;
import runtime.bootstrap.RuntimeManager;
import loader.LoaderRegistry;
import a0.SubpackageConfig;
import a0.SubpackageEntry;
import RenroNia.StringUtils;

public final class SubpackageLoadListener implements SUDRTGameHandle.GameLoadSubpackageListener {
    public static final String logTag = "SUDGI ".concat(SubpackageLoadListener.class.getSimpleName());

    public SUDRTGamePackageManager gamePackageManager;

    /**
     * While null, onLoadSubpackage skips the direct lookup and only the LoaderRegistry callback
     * path runs.
     */
    public SubpackageConfig subpackageConfig;

    public final GameHandleWrapper session;

    /**
     * Static, so loaders are shared across all instances; the lookup-or-create in loadSubpackage
     * holds this list's monitor for the whole step.
     */
    public static final ArrayList activeLoaders = new ArrayList();

    /**
     * Maps each SubpackageRequest to the loader serving it; unlike activeLoaders it belongs to
     * this instance.
     */
    public final HashMap loaders = new HashMap();

    public SubpackageLoadListener(GameHandleWrapper wrapperSession) {
        session = wrapperSession;
        // The session gets its reference before the runtime check, so it is set even when the
        // early return below happens.
        session.subpackageOverride = this;
        SUDRT runtime;
        // Without a runtime the package manager stays null, and every later onLoadSubpackage fails
        // at its first check.
        if ((runtime = RuntimeManager.sudRuntime) == null) {
            return;
        }

        this.gamePackageManager = (SUDRTGamePackageManager) runtime.getManager("rt_manager_game_package", null);
    }

    @Override
    public final void onLoadSubpackage(SUDRTGameHandle.GameLoadSubpackageHandle handle, String name, String root) {
        // Checked first so no loader is ever built around a null package manager.
        if (gamePackageManager == null) {
            SudLogger.w(logTag, "onLoadSubpackage error gamePackageManager is null");
            LogUtils.file("SUDOPSubpackageMgr", "onLoadSubpackage error gamePackageManager is null");
            handle.failure("onLoadSubpackage error gamePackageManager is null");
        } else {
            String currentGameId = session.gameId;
            AsrLogger.log(new StringBuilder("onLoadSubpackage gameId:").append(currentGameId).append(" name:")
                    .append(name).append(" root:"), root, "SUDOPSubpackageMgr");
            GameStartRequest startRequest;
            SUDOPGamePathType pathType;
            // A null start request or null path type counts as "other" and falls through to the external
            // listener branch.
            if ((startRequest = session.startRequest) != null && (pathType = startRequest.pathType) != null && (pathType == SUDOPGamePathType.GAME_ID || pathType == SUDOPGamePathType.SIGNATURE)) {
                if (TextUtils.isEmpty(name)) {
                    SudLogger.w(logTag, "subpackage name cannot be empty");
                    LogUtils.file("SUDOPSubpackageMgr", "subpackage name cannot be empty");
                    handle.failure("subpackage name cannot be empty");
                } else {
                    String gameId = session.gameId;
                    String codeVersion = session.gameKey;
                    if (TextUtils.isEmpty(gameId)) {
                        SudLogger.w(logTag, "gameId cannot be empty");
                        LogUtils.file("SUDOPSubpackageMgr", "gameId cannot be empty");
                        handle.failure("gameId cannot be empty");
                    } else if (TextUtils.isEmpty(codeVersion)) {
                        SudLogger.w(logTag, "codeVersion cannot be empty");
                        LogUtils.file("SUDOPSubpackageMgr", "codeVersion cannot be empty");
                        handle.failure("codeVersion cannot be empty");
                    } else {
                        SubpackageConfig config;
                        // A config already held is used directly; otherwise the registry fetches
                        // it and SubpackageCallback continues.
                        if ((config = subpackageConfig) != null) {
                            loadSubpackage(gameId, codeVersion, config, handle, name, root);
                        } else {
                            LoaderRegistry.instance.load(gameId, codeVersion, new SubpackageCallback(this, gameId, codeVersion, handle, name, root));
                        }
                    }
                }
            } else {
                // other path types are delegated to the listener set from outside the SDK
                SUDRTGameHandle.GameLoadSubpackageListener externalListener;
                // Without an external listener the load is reported as succeeded with a null
                // argument.
                if ((externalListener = session.subpackageListener) == null) {
                    LogUtils.file("SUDOPSubpackageMgr", "onLoadSubpackage gameId:" + currentGameId + " 走SDK外部的listener，但外部没有设置，默认直接返回成功");
                    handle.success(null);
                } else {
                    LogUtils.file("SUDOPSubpackageMgr", "onLoadSubpackage gameId:" + currentGameId + " 让外部的listener处理");
                    externalListener.onLoadSubpackage(handle, name, root);
                }
            }
        }
    }

    /**
     * Resolves the subpackage entry by name and joins or starts the shared loader for it; every
     * outcome either fails the handle with a logged message or registers the request with a
     * loader. name must be non-null because equals is called on it.
     */
    public final void loadSubpackage(String gameId, String codeVersion, SubpackageConfig config, SUDRTGameHandle.GameLoadSubpackageHandle handle, String name, String root) {
        SubpackageEntry found;
        // The labeled block gives found a single assignment: the first entry whose name matches,
        // or null after the loop. For entries named [a, b, a] and name "a", the first one is
        // taken.
        search:
        {
            ArrayList entries;
            if (config != null && (entries = config.entries) != null) {
                int size = entries.size();

                for (int i = 0; i < size; ++i) {
                    SubpackageEntry candidate;
                    if (name.equals((candidate = (SubpackageEntry) entries.get(i)).name)) {
                        found = candidate;
                        break search;
                    }
                }
            }

            found = null;
        }

        SubpackageEntry entry;
        String message;
        if ((entry = found) == null) {
            SudLogger.w(logTag, message = StringUtils.join("Subpackage not found, name:", name));
            LogUtils.file("SUDOPSubpackageMgr", message);
            handle.failure(message);
        } else if (TextUtils.isEmpty(entry.url)) {
            SudLogger.w(logTag, message = StringUtils.join("Subpackage url not found, name:", name));
            LogUtils.file("SUDOPSubpackageMgr", message);
            handle.failure(message);
        } else {
            SubpackageRequest request = new SubpackageRequest(this, handle, entry.url, gameId, codeVersion, name, root);
            SubpackageLoader existingLoader = null;
            // loaders are shared between requests for the same subpackage
            synchronized (activeLoaders) {
                int size = activeLoaders.size();

                int i;
                for (i = 0; i < size; ++i) {
                    SubpackageLoader candidate;
                    // Loaders match on gameId, codeVersion and name only; url and root are not
                    // compared, so a later request joins an existing loader even if its url
                    // differs.
                    if (request.gameId.equals((candidate = (SubpackageLoader) activeLoaders.get(i)).gameId) && request.codeVersion.equals(candidate.codeVersion) && request.name.equals(candidate.name)) {
                        existingLoader = candidate;
                        break;
                    }
                }

                if (existingLoader == null) {
                    // The listener and the first request are attached before start, so the request
                    // is registered before loading begins.
                    final SubpackageLoader newLoader = new SubpackageLoader(gamePackageManager, request.url, request.gameId, request.codeVersion, request.name, request.root);
                    activeLoaders.add(newLoader);
                    newLoader.addListener(new SubpackageLoaderListener(newLoader));
                    newLoader.addRequest(request);
                    loaders.put(request, newLoader);
                    newLoader.start();
                } else {
                    // A joining request is only queued on the running loader; no second download
                    // is started.
                    existingLoader.addRequest(request);
                    loaders.put(request, existingLoader);
                }

            }
        }
    }
}
