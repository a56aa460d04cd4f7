/*
 * Exposes static entry points that check the calling thread and the arguments, record credentials
 * and environment in shared static holders, and pass the work to a shared service or runtime
 * bootstrap, with results reported through listener callbacks. The expected order is initSDK and
 * then auth, because auth refuses to run until RuntimeManager reports a session. Both calls report
 * success at once when nothing has changed: initSDK when a session already exists, and auth when
 * the same signature already has a non-empty token. The startGame variants build a parameter
 * object and return a new StartGameTask, or return null after reporting a failure.
 */
package global.sud.op.runtime.core;

import sdkcontext.ContextBinder;

import sdkapp.ApplicationHolder;

import auth.AuthResponse;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.runtime.wrapper.GameHandleWrapper;
import app.runtime.wrapper.GameRuntimeWrapper;

import com.sud.okdownload.OkDownloadProvider;

import db.DatabaseContext;

import settings.SdkSettings;

import global.sud.base.utils.Utils;
import global.sud.gi.base.ThreadUtils;
import global.sud.gi.core.SUDGI;
import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.listener.SUDOPAuthListener;
import global.sud.op.runtime.core.listener.SUDOPGetGameInformationListener;
import global.sud.op.runtime.core.listener.SUDOPGetGameSignatureListener;
import global.sud.op.runtime.core.listener.SUDOPInitSDKListener;
import global.sud.op.runtime.core.listener.SUDOPPreDownloadGameListener;
import global.sud.op.runtime.core.listener.SUDOPPreLoadGameListener;
import global.sud.op.runtime.core.listener.SUDOPPreStartGameListener;
import global.sud.op.runtime.core.listener.SUDOPStartGameListener;
import global.sud.op.runtime.core.listener.SUDOPUninitSDKListener;
import global.sud.op.runtime.core.listener.SUDOPWrappedClient;
import global.sud.op.runtime.core.model.SUDOPGamePackageParams;
import global.sud.op.runtime.core.model.SUDOPGamePathType;
import global.sud.op.runtime.core.model.SUDOPStartGameByDirectoryPathParams;

import opcore.InitSdkCallback;
import opcore.OpLogTags;
import opcore.RuntimeManager;
import opcore.SignatureCallback;

import j0.AuthRequest;
import j0.InfoRequest;

import gamestart.GameStartRequest;

import startgame.StartGameTask;

import runtime.bootstrap.RuntimeListenerWrapper;

/**
 * Holds no instance state; every method reads and writes static fields of RuntimeManager,
 * SdkSettings, the runtime bootstrap and the context holders, so all callers share one configuration.
 */
public class SUDOP {

    /**
     * Checks the thread and arguments, stores the application context in the static holders, and
     * decides whether cached state must be dropped. It then stores the credentials and either
     * reports success when a session already exists or starts the service init with an
     * InitSdkCallback that wraps the listener.
     */
    public static void initSDK(Context context,
                               String appId,
                               String appKey,
                               SUDOPInitSDKListener listener) {
        SudLogger.i(RuntimeManager.TAG, "initSDK");
        // This check runs first, so a call from a background thread changes no shared state and
        // only reports code -1.
        if (!ThreadUtils.checkUIThread()) {
            LogUtils.file("SudRuntimeMgr", "initSDK Please call on UI or Main thread");
            SudLogger.e(RuntimeManager.TAG, "initSDK Please call on UI or Main thread");
            if (listener != null) {
                listener.onFailure(-1, "Please call on UI or Main thread");
            }
            return;
        }
        // The log names only the first invalid argument, checked in the order context, appId,
        // appKey; the listener gets -10104 whichever one failed.
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            if (context == null) {
                SudLogger.e("SUDOPInitSDKParams", "Please check context invalid");
                LogUtils.file("SUDOPInitSDKParams", "Please check context invalid");
            } else if (TextUtils.isEmpty(appId)) {
                SudLogger.e("SUDOPInitSDKParams", "Please check appId invalid");
                LogUtils.file("SUDOPInitSDKParams", "Please check appId invalid");
            } else {
                SudLogger.e("SUDOPInitSDKParams", "Please check appKey invalid");
                LogUtils.file("SUDOPInitSDKParams", "Please check appKey invalid");
            }
            LogUtils.file("SudRuntimeMgr", "initSDK Parameters cannot be empty");
            SudLogger.e(RuntimeManager.TAG, "initSDK Parameters cannot be empty");
            if (listener != null) {
                listener.onFailure(-10104, "Parameters cannot be empty");
            }
            return;
        }

        // Every holder below receives the application context, so each keeps a context that lives
        // as long as the process rather than the caller's own context.
        Context applicationContext = context.getApplicationContext();
        // The factory is created only on the first call; later calls keep that first instance,
        // even with a different context.
        if (DatabaseContext.instance == null) {
            DatabaseContext.instance = new DatabaseContext(applicationContext);
        }
        Context appContext = context.getApplicationContext();
        ContextBinder.init(appContext);
        // The field is assigned only while it is null, so the context from the first initSDK is
        // the one kept.
        if (OkDownloadProvider.RenroNia == null) {
            OkDownloadProvider.RenroNia = appContext;
        }
        Utils.initContext(appContext);
        ApplicationHolder.INSTANCE.attach(Utils.getApp());
        // The old values are read before setTestEnv so the comparison below can detect a switch
        // between environments; envCode is read again afterwards because setTestEnv may change it.
        int previousEnvCode = SdkSettings.envCode;
        boolean previousTestEnv = SdkSettings.isTestEnv;
        // Test mode is on only when the advanced config map holds exactly "true" under
        // is_test_env; a missing key, null or "TRUE" all select the non-test environment, since
        // equals is case-sensitive.
        boolean isTestEnv = "true".equals(SUDGI.getCfg().getAdvancedConfigMap().get("is_test_env"));
        SdkSettings.setTestEnv(isTestEnv);
        int currentEnvCode = SdkSettings.envCode;
        // Credentials or environment changed since the last init: drop the cached state
        if (!SdkSettings.appId.equals(appId) || !SdkSettings.appKey.equals(appKey)
                || previousEnvCode != currentEnvCode || previousTestEnv != isTestEnv) {
            // SdkSettings.appId and appKey must be non-null here, since equals is called on them.
            // For example, an init with appId A followed by one with appId B resets the manager
            // and clears the cache, while repeating A with the same key and environment keeps
            // both.
            RuntimeManager.reset();
            SdkSettings.cache.clear();
        }
        // Credentials are written only after the comparison; writing them first would make the
        // change check always see equal values.
        SdkSettings.appId = appId;
        SdkSettings.appKey = appKey;
        // A null package name is stored as an empty bundleId, so this call never stores null
        // there.
        String packageName = appContext.getPackageName();
        if (packageName == null) {
            SdkSettings.bundleId = "";
        } else {
            SdkSettings.bundleId = packageName;
        }
        // The key is masked in the file log, while the appId and bundleId are written as given.
        LogUtils.file("SudRuntimeMgr",
                new StringBuilder("initSDK appId:").append(appId).append("  appKey:").append("***")
                        .append("  bundleId:").append(packageName).append("  isTestEnv:").append(isTestEnv).toString());
        RuntimeManager.appId = appId;
        RuntimeManager.appKey = appKey;
        RuntimeManager.isTestEnv = isTestEnv;
        AuthResponse session;
        // The session is read under the RuntimeManager class lock, the same lock that auth holds
        // for its whole body.
        synchronized (RuntimeManager.class) {
            session = RuntimeManager.session;
        }
        // With a session present the service init is skipped and success is reported before
        // initSDK returns; otherwise the outcome arrives through InitSdkCallback.
        if (session != null) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        InitSdkCallback initSdkCallback = new InitSdkCallback(listener);
        RuntimeManager.service.registerInitListener(appId, appKey, isTestEnv, initSdkCallback);
    }


    /**
     * Runs entirely under the RuntimeManager class lock, so concurrent auth calls are serialized.
     * The checks run in this order: main thread (-1), non-empty signature (-10104), existing
     * session (-10103), then a cache hit on the same signature with a non-empty authToken, which
     * succeeds without contacting the service.
     */
    public static void auth(String userSignature,
                            SUDOPAuthListener listener) {
        synchronized (RuntimeManager.class) {
            SudLogger.i(RuntimeManager.TAG, "auth");

            if (!ThreadUtils.checkUIThread()) {
                LogUtils.file("SudRuntimeMgr", "auth Please call on UI or Main thread");
                SudLogger.e(RuntimeManager.TAG, "auth Please call on UI or Main thread");
                if (listener != null) {
                    listener.onFailure(-1, "auth Please call on UI or Main thread");
                }
                return;
            }
            if (TextUtils.isEmpty(userSignature)) {
                SudLogger.e("SUDOPAuthParams", "userSignature cannot be empty");
                LogUtils.file("SUDOPAuthParams", "userSignature cannot be empty");
                LogUtils.file("SudRuntimeMgr", "auth Parameters cannot be empty");
                SudLogger.e(RuntimeManager.TAG, "auth Parameters cannot be empty");
                if (listener != null) {
                    listener.onFailure(-10104, "auth Parameters cannot be empty");
                }
                return;
            }
            if (RuntimeManager.getSession() == null) {
                SudLogger.e(RuntimeManager.TAG, "Please call initSDK first successfully");
                LogUtils.file("SudRuntimeMgr", "Please call initSDK first successfully");
                if (listener != null) {
                    listener.onFailure(-10103, "Please call initSDK first successfully");
                }
                return;
            }
            String currentUserSignature = RuntimeManager.userSignature;
            if (currentUserSignature != null && currentUserSignature.equals(userSignature) && !TextUtils.isEmpty(RuntimeManager.authToken)) {
                if (listener != null) {
                    listener.onSuccess();
                }
                return;
            }
            // The signature is stored before the service call. A second identical call made before
            // an authToken is set will therefore miss the cache and send another auth request.
            RuntimeManager.userSignature = userSignature;
            // AuthRequest receives both the signature and the listener, so the result can
            // be matched to the signature that was sent.
            RuntimeManager.service.getAuthAsync(userSignature, new AuthRequest(userSignature, listener));
        }
    }

    /**
     * A null listener makes the call a silent no-op, because no outcome could be delivered. An
     * existing runtimeWrapper of runtime.bootstrap.RuntimeManager is returned at once; otherwise
     * the bootstrap creates one and reports through RuntimeListenerWrapper.
     */
    public static void createRuntime(Context context,
                                     Bundle options,
                                     SUDRT.RuntimeCreateListener listener) {
        if (listener == null) {
            return;
        }
        SudLogger.i(runtime.bootstrap.RuntimeManager.TAG, "createRuntime");
        if (!ThreadUtils.checkUIThread()) {
            LogUtils.file("SudRuntime2Mgr", "createRuntime Please call on UI or Main thread");
            SudLogger.e(runtime.bootstrap.RuntimeManager.TAG, "createRuntime Please call on UI or Main thread");
            listener.onFailure(new RuntimeException("Please call on UI or Main thread"));
            return;
        }
        if (context == null) {
            LogUtils.file("SudRuntime2Mgr", "createRuntime Parameters cannot be null");
            SudLogger.e(runtime.bootstrap.RuntimeManager.TAG, "createRuntime Parameters cannot be null");
            listener.onFailure(new RuntimeException("createRuntime Parameters cannot be null"));
            return;
        }
        GameRuntimeWrapper wrapper = runtime.bootstrap.RuntimeManager.runtimeWrapper;
        if (wrapper != null) {
            listener.onSuccess(wrapper);
            return;
        }
        // This repeats the once-only factory setup from initSDK, so the factory exists even when
        // createRuntime runs before initSDK.
        Context applicationContext = context.getApplicationContext();
        if (DatabaseContext.instance == null) {
            DatabaseContext.instance = new DatabaseContext(applicationContext);
        }
        runtime.bootstrap.RuntimeManager.createRuntime(context, options
                , new RuntimeListenerWrapper(listener));
    }

    /**
     * Only the main-thread check can fail. SdkSettings keeps the old appId and appKey, so a later
     * initSDK with the same values and environment does not clear SdkSettings.cache.
     */
    public static void uninitSDK(SUDOPUninitSDKListener listener) {
        LogUtils.file("SudRuntimeMgr", "uninitSDK");
        if (!ThreadUtils.checkUIThread()) {
            LogUtils.file("SudRuntimeMgr", "uninitSDK Please call on UI or Main thread");
            if (listener != null) {
                listener.onFailure(-1, "Please call on UI or Main thread");
            }
            return;
        }
        // The manager is reset and the listener is told before the bootstrap's runtimeWrapper is
        // cleared, so a listener that reads that field inside onSuccess still sees the old value.
        RuntimeManager.reset();
        if (listener != null) {
            listener.onSuccess();
        }
        runtime.bootstrap.RuntimeManager.runtimeWrapper = null;
    }

    /**
     * There is no thread or argument check here: gameID goes to the service as given, and a null
     * listener returns without sending a request.
     */
    public static void getGameSignature(String gameID,
                                        SUDOPGetGameSignatureListener listener) {
        if (listener == null) {
            return;
        }
        // SignatureCallback wraps the listener, so the service result reaches the caller through
        // it.
        RuntimeManager.service.getSignatureAsync(gameID,
                new SignatureCallback(listener));
    }

    /**
     * Same pattern as getGameSignature: gameID is passed unchecked, and the result reaches the
     * listener through the InfoRequest that wraps it.
     */
    public static void getGameInformation(String gameID,
                                          SUDOPGetGameInformationListener listener) {
        if (listener == null) {
            return;
        }
        RuntimeManager.service.getGameInformationAsync(gameID, new InfoRequest(listener));
    }

    public static SUDOPGameTask preDownloadGame(String gameID,
                                                SUDOPPreDownloadGameListener listener) {
        return null;
    }

    public static SUDOPGameTask preDownloadGameBySignature(String signature,
                                                           SUDOPPreDownloadGameListener listener) {
        return null;
    }

    public static SUDOPGameTask preLoadGame(String gameID,
                                            SUDOPPreLoadGameListener listener) {
        return null;
    }

    public static SUDOPGameTask preLoadGameBySignature(String signature,
                                                  SUDOPPreLoadGameListener listener) {
        return null;
    }

    public static SUDOPGameTask preLoadGameByDirectoryPath(String directoryPath,
                                                           SUDOPGamePackageParams params,
                                                           SUDOPPreLoadGameListener listener) {
        return null;
    }

    public static SUDOPGameTask preStartGame(String gameID,
                                             SUDOPPreStartGameListener listener) {
        return null;
    }

    public static SUDOPGameTask preStartGameBySignature(String signature,
                                                        SUDOPPreStartGameListener listener) {
        return null;
    }

    public static SUDOPGameTask preStartGameByDirectoryPath(String directoryPath,
                                                            SUDOPGamePackageParams params,
                                                            SUDOPPreStartGameListener listener) {
        return null;
    }

    /**
     * Requires a listener and a non-empty gameId; otherwise it logs, reports -1 when a listener
     * exists, and returns null. No session or auth check happens here, so the returned task
     * receives whatever state RuntimeManager holds.
     */
    public static SUDOPGameTask startGame(String gameId,
                                          SUDOPStartGameListener listener) {
        if (listener == null) {
            SudLogger.e(OpLogTags.TAG, "startGame listener cannot be empty");
            LogUtils.file("SUDOPMgr", "startGame listener cannot be empty");
            return null;
        }

        if (TextUtils.isEmpty(gameId)) {
            SudLogger.e(OpLogTags.TAG, "startGame gameId cannot be empty");
            LogUtils.file("SUDOPMgr", "startGame gameId cannot be empty");
            listener.onFailure(-1, "startGame gameId cannot be empty");
            return null;
        }
        // The request carries the ID twice, as path and as gameId, and the GAME_ID path type
        // marks the path as a game ID.
        GameStartRequest request = new GameStartRequest();
        request.path = gameId;
        request.pathType = SUDOPGamePathType.GAME_ID;
        // No caller context is passed in, so the application stored by Utils is used instead.
        request.context = Utils.getApp();
        request.gameId = gameId;
        return new StartGameTask(request, listener);
    }

    /**
     * Differs from startGame only in how the path is tagged; an empty signature is logged at
     * warning level, but the listener still gets -1 and the method returns null.
     */
    public static SUDOPGameTask startGameBySignature(String signature,
                                                     SUDOPStartGameListener listener) {
        if (listener == null) {
            SudLogger.e(OpLogTags.TAG, "startGameBySignature listener cannot be empty");
            LogUtils.file("SUDOPMgr", "startGameBySignature listener cannot be empty");
            return null;
        }
        if (TextUtils.isEmpty(signature)) {
            SudLogger.w(OpLogTags.TAG, "startGame signature cannot be empty");
            LogUtils.file("SUDOPMgr", "startGame signature cannot be empty");
            listener.onFailure(-1, "startGame signature cannot be empty");
            return null;
        }
        GameStartRequest request = new GameStartRequest();
        // Only path holds the signature; gameId stays unset on this request, unlike in
        // startGame.
        request.path = signature;
        request.pathType = SUDOPGamePathType.SIGNATURE;
        request.context = Utils.getApp();
        return new StartGameTask(request, listener);
    }

    /**
     * params is read before any check, so it must be non-null. The listener is checked only after
     * the parameter object is built, and a null listener returns null without any callback.
     */
    public static SUDOPGameTask startGameByDirectoryPath(String directoryPath,
                                                         SUDOPGamePackageParams params,
                                                         SUDOPStartGameListener listener) {
        SUDOPStartGameByDirectoryPathParams startGameByDirectoryPathParams =
                new SUDOPStartGameByDirectoryPathParams();
        startGameByDirectoryPathParams.directoryPath = directoryPath;
        Application app = Utils.getApp();
        startGameByDirectoryPathParams.context = app;
        startGameByDirectoryPathParams.gameId = params.appGameID;
        startGameByDirectoryPathParams.version = params.version;
        startGameByDirectoryPathParams.appCPId = params.appCPID;
        startGameByDirectoryPathParams.appGroupId = params.appGroupID;
        if (listener == null) {
            SudLogger.e(OpLogTags.TAG, "startGameByDirectoryPath listener cannot be empty");
            LogUtils.file("SUDOPMgr", "startGameByDirectoryPath listener cannot be empty");
            return null;
        }
        // Validation runs in the order context, directoryPath, gameId, version, and reports only
        // the first failure with -1. appCPId and appGroupId are copied but not checked here, so
        // they may be empty.
        if (app == null) {
            SudLogger.e(OpLogTags.TAG, "startGame context in params cannot be empty");
            LogUtils.file("SUDOPMgr", "startGame context in params cannot be empty");
            listener.onFailure(-1, "startGame context in params cannot be empty");
            return null;
        } else if (TextUtils.isEmpty(startGameByDirectoryPathParams.directoryPath)) {
            SudLogger.e(OpLogTags.TAG, "startGame directoryPath in params cannot be empty");
            LogUtils.file("SUDOPMgr", "startGame directoryPath in params cannot be empty");
            listener.onFailure(-1, "startGame directoryPath in params cannot be empty");
            return null;
        } else if (TextUtils.isEmpty(startGameByDirectoryPathParams.gameId)) {
            SudLogger.e(OpLogTags.TAG, "startGame gameId in params cannot be empty");
            LogUtils.file("SUDOPMgr", "startGame gameId in params cannot be empty");
            listener.onFailure(-1, "startGame gameId in params cannot be empty");
            return null;
        } else if (TextUtils.isEmpty(startGameByDirectoryPathParams.version)) {
            SudLogger.e(OpLogTags.TAG, "startGame version in params cannot be empty");
            LogUtils.file("SUDOPMgr", "startGame version in params cannot be empty");
            listener.onFailure(-1, "startGame version in params cannot be empty");
            return null;
        }
        // Unlike the other variants, this passes the parameter object straight to StartGameTask
        // rather than a GameStartRequest.
        return new StartGameTask(startGameByDirectoryPathParams, listener);
    }

    /**
     * Only GameHandleWrapper handles accept a client; a null handle or any other type is logged
     * and ignored. Passing a null client to a wrapper handle clears an earlier registration,
     * because the field is assigned unconditionally.
     */
    public static void registerWrappedClient(SUDRTGameHandle handle,
                                             SUDOPWrappedClient client) {
        if (handle == null) {
            SudLogger.w(RuntimeManager.TAG, "registerWrappedClient handle cannot be empty");
            LogUtils.file("SudRuntimeMgr", "registerWrappedClient handle cannot be empty");
            return;
        }
        if (handle instanceof GameHandleWrapper) {
            ((GameHandleWrapper) handle).wrappedClient = client;
        } else {
            SudLogger.w(RuntimeManager.TAG, "registerWrappedClient type is incorrect");
            LogUtils.file("SudRuntimeMgr", "registerWrappedClient type is incorrect");
        }
    }
}
