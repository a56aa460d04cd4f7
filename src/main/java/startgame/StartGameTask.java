/*
 * Drives one game start from its request to a running game and reports progress and errors through
 * an optional SUDOPStartGameListener. Both constructors copy the start parameters into a private
 * GameStartRequest and call startGame at once. startGame checks SDK setup and auth, creates the game
 * view, then either loads by game id or, after checking a signature, creates the runtime. Later
 * stages run in listener classes that read and write this task's public fields. Those stages check
 * destroyed, because destroy can run at any point and clears the wrapper and listener.
 */
package startgame;

import auth.AuthResponse;

import android.text.TextUtils;

import app.runtime.wrapper.GameHandleWrapper;

import gamestart.GameStartRequest;
import meta.GameMeta;

import global.sud.base.utils.ErrorFileLogger;
import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDOP;
import global.sud.op.runtime.core.SUDOPGameTask;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTFSTAPP;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;
import global.sud.op.runtime.core.listener.SUDOPStartGameListener;
import global.sud.op.runtime.core.model.SUDOPGamePathType;
import global.sud.op.runtime.core.model.SUDOPStartGameByDirectoryPathParams;
import global.sud.op.runtime.hub.widget.SUDOPGameView;
import global.sud.op.runtime.hub.widget.SUDOPLoadingView;

import org.json.JSONObject;

import opcore.RuntimeManager;

public final class StartGameTask implements SUDOPGameTask {
    /**
     * Because this is a private copy, later changes to the caller's object do not affect this
     * start; gameId is overwritten when a signature is parsed.
     */
    public final GameStartRequest request;
    public SUDOPStartGameListener listener;
    /**
     * Set once by destroy and never reset. Callbacks that find it true stop their work.
     */
    public boolean destroyed;
    public boolean started;
    public GameHandleWrapper wrapper;
    public Boolean active = false;
    public a0.GameSignature signatureHolder;
    public final LifecycleListener lifecycleListener;
    // runtime
    public LoadListener loadListener;
    public SUDRT runtime;
    public SUDRTFSTAPP fsApp;
    public SUDRTGameCoreHandle coreHandle;
    // ui
    public SUDOPGameView gameView;
    public SUDOPLoadingView loadingView;

    public GameMeta gameMeta;

    public StartGameTask(GameStartRequest source, SUDOPStartGameListener listener) {
        // Only path, pathType, context, gameId and version are copied from the source.
        GameStartRequest copy = new GameStartRequest();
        this.request = copy;
        this.active = false;
        this.lifecycleListener = new LifecycleListener(this);
        copy.path = source.path;
        copy.pathType = source.pathType;
        copy.context = source.context;
        copy.gameId = source.gameId;
        copy.version = source.version;
        this.listener = listener;
        this.startGame();
    }

    public StartGameTask(SUDOPStartGameByDirectoryPathParams params, SUDOPStartGameListener listener) {
        super();
        GameStartRequest request = new GameStartRequest();
        this.request = request;
        this.active = false;
        this.lifecycleListener = new LifecycleListener(this);
        request.path = params.directoryPath;
        // Directory starts always use DIR and so never get a loading view.
        request.pathType = SUDOPGamePathType.DIR;
        request.context = params.context;
        request.gameId = params.gameId;
        request.version = params.version;
        this.listener = listener;
        this.startGame();
    }

    @Override
    public void destroy() {
        // A second call does nothing. The listener is cleared so callbacks that run later find no
        // listener to notify.
        if (!this.destroyed) {
            this.destroyed = true;
            GameHandleWrapper current = this.wrapper;
            if (current != null) {
                current.destroy();
            }

            this.wrapper = null;
            this.active = false;
            this.listener = null;
        }
    }

    public final void startGame() {
        SUDOPStartGameListener currentListener;
        String tip;

        AuthResponse authResult;
        // The session is read under the RuntimeManager class lock, while the token below is read
        // without it.
        synchronized (RuntimeManager.class) {
            authResult = RuntimeManager.session;
        }
        if (authResult == null) {
            tip = "Please successfully initialize the sdk first";
            SudLogger.e(TAG, tip);
            LogUtils.file("StartGameProxy", tip);
            currentListener = listener;
            if (currentListener != null) {
                currentListener.onFailure(-1, tip);
            }
        } else {
            String rtToken = RuntimeManager.authToken;
            // A null or empty token counts as not authenticated and fails with code -1 before any
            // view is created.
            if (rtToken == null || rtToken.length() == 0) {
                tip = "Please call SUDOP.auth successfully first";
                SudLogger.e(TAG, tip);
                LogUtils.file("StartGameProxy", tip);
                currentListener = listener;
                if (currentListener != null) {
                    currentListener.onFailure(-1, tip);
                }
            } else {
                // The game view is created before the loading path is chosen, so onGameViewCreated
                // fires for every start that passed the checks above.
                this.gameView = new SUDOPGameView(request.context);
                this.gameView.setLifecycleListener(new ViewLifecycleListener(this));
                SUDOPStartGameListener viewListener = this.listener;
                if (viewListener != null) {
                    viewListener.onGameViewCreated(this.gameView);
                }
                // the loading view is only shown when the package is fetched by game id or signature
                SUDOPGamePathType pathType = this.request.pathType;
                if (this.loadingView == null && (pathType == SUDOPGamePathType.GAME_ID || pathType == SUDOPGamePathType.SIGNATURE)) {
                    this.loadingView = new SUDOPLoadingView(request.context);
                    this.gameView.addView(this.loadingView);
                }

                // Reports progress 10 once the view is set up, before any package loading begins.
                this.notifyProgress(10);
                if (this.request.pathType == SUDOPGamePathType.GAME_ID) {
                    // Game id starts fetch the game's signature here and skip runtime
                    // creation in this method.
                    RuntimeManager.service.getSignatureAsync(this.request.gameId, new GameIdLoadListener(this));
                    return;
                }

                // signature check
                signatureCheck:
                {
                    // The labeled blocks send both a parse exception and an empty gameId to the
                    // same failure report below, while a valid signature breaks out to runtime
                    // creation.
                    if (this.request.pathType == SUDOPGamePathType.SIGNATURE) {
                        gameIdCheck:
                        {
                            boolean gameIdEmpty;
                            try {
                                // The signature is a JSON string whose game_meta_str field holds
                                // the game metadata; its gameId replaces the request's gameId.
                                JSONObject jsonObject = new JSONObject(this.request.path);
                                String gameMetaStr = jsonObject.getString("game_meta_str");
                                this.gameMeta = GameMeta.parse(gameMetaStr);
                                this.request.gameId = gameMeta.gameId;
                                gameIdEmpty = TextUtils.isEmpty(gameMeta.gameId);
                            } catch (Exception exception) {
                                StringBuilder sb = new StringBuilder();
                                sb.append("parseSignature fail; signature:" + this.request.path + "\nerror:");
                                ErrorFileLogger.log(exception, sb, "StartGameProxy");
                                // After logging the error, this leaves the inner block and falls
                                // through to the missing-gameId failure.
                                break gameIdCheck;
                            }

                            if (!gameIdEmpty) {
                                break signatureCheck;
                            }
                        }

                        tip = "The signautre does not contain the gameId.";
                        SudLogger.e(TAG, tip);
                        LogUtils.file("StartGameProxy", tip);
                        currentListener = this.listener;
                        if (currentListener != null) {
                            currentListener.onFailure(-1, tip);
                        }

                        return;
                    }
                }

                // Game id starts have already returned, so a loading view here means a signature
                // start, which has already set gameMeta.
                if (loadingView != null) {
                    this.loadingView.setGameMetaInfo(gameMeta);
                }

                // Runtime creation continues in RuntimeReadyListener with this task.
                SUDOP.createRuntime(request.context, null, new RuntimeReadyListener(this));
            }
        }
    }

    /**
     * Every value is logged, but it is forwarded only while a listener is set, so progress stops
     * reaching the caller after destroy.
     */
    public final void notifyProgress(int progress) {
        String tip = "startGame onProgress:" + progress;
        SudLogger.i(TAG, tip);
        LogUtils.file("StartGameProxy", tip);
        SUDOPStartGameListener currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onProgress(progress);
        }

    }

    public static final String TAG = "SUDOP " + StartGameTask.class.getSimpleName();
}
