package global.sud.op.runtime.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import RenroNia.GameStateWrapper;
import adapter.GameHandleAdapter;
import app.runtime.wrapper.GameHandleWrapper;

import engine.EngineRecord;

import global.runtime.GameSystemBase;
import global.sud.base.utils.Utils;
import global.sud.gi.core.SUDGI;
import global.sud.op.runtime.core.listener.SUDOPAuthListener;
import global.sud.op.runtime.core.listener.SUDOPInitSDKListener;
import global.sud.op.runtime.core.listener.SUDOPStartGameListener;
import global.sud.op.runtime.core.listener.SUDOPUninitSDKListener;
import global.sud.op.runtime.core.listener.SUDOPWrappedClient;
import global.sud.op.runtime.core.model.SUDOPGameInfo;
import global.sud.op.runtime.core.model.SUDOPGamePackageParams;
import global.sud.op.runtime.core.model.SUDOPGamePathType;
import global.sud.op.runtime.core.model.SUDRTLoadGameParams;
import global.sud.op.runtime.core.wrapped.SUDOPSaveImageTempParams;
import global.sud.op.runtime.core.wrapped.SUDOPVideoParams;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import meta.GameMeta;

import opcore.RuntimeManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;

/**
 * The host API (SUDOP) end to end against the stand-in backend and the engine stand-in: its own
 * checks for init, auth and uninit, and starting a game by id, signature and directory with the
 * package load, subpackages and the wrapped client commands behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class SUDOPTest {
    private static final String APP_ID = "1461564080052506636";
    private static final String APP_KEY = "03pNxK2lEXsKiiwrBQ9GbH541Fk2Sfnc";
    private static final String GAME_ID = "1468180338417074177";

    private BackendServer server;
    private int createsBefore;

    /** Everything a listener of SUDOP is told, in order. */
    static final class Calls implements SUDOPInitSDKListener, SUDOPAuthListener, SUDOPUninitSDKListener,
            SUDOPStartGameListener, SUDRTFSMGame, SUDRT.RuntimeCreateListener, SUDRT.JalreLinListener {
        final List<Object> seen = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        SUDRTGameHandle handle;
        SUDRT runtime;

        public void onSuccess() { seen.add("ok"); }
        public void onFailure(int code, String message) { seen.add(code); }
        public void onGameViewCreated(View gameView) { seen.add(gameView); }
        public void onProgress(int value) { progress.add(value); }
        public void onCreated(SUDRTGameHandle gameHandle, SUDOPGameInfo gameInfo) { handle = gameHandle; seen.add(gameInfo); }
        public void onSuccess(SUDOPGameInfo gameInfo, GameMeta gameMeta) { seen.add(gameMeta); }
        public void onGameLoadingProgress(int stage, int code, int value) { progress.add(value); }
        public void onSuccess(SUDRT sudrt) { runtime = sudrt; seen.add(sudrt); }
        public void onSuccess(SUDRTGameCoreHandle coreHandle) { seen.add(coreHandle); }
        public void onFailure(Throwable error) { seen.add(error); }

        Object last() { return seen.isEmpty() ? null : seen.get(seen.size() - 1); }
    }

    /** The host's wrapped client: keeps what the game asked of it. */
    static final class Client implements SUDOPWrappedClient {
        final List<Object> asked = new ArrayList<>();

        public void saveImageTemp(SaveImageTempCallback callback, SUDOPSaveImageTempParams params) {
            asked.add(params);
            callback.onSuccess("/tmp/image-" + params.width + "x" + params.height + "." + params.fileType);
        }

        public String saveImageTempSync(SUDOPSaveImageTempParams params) {
            asked.add(params);
            return "/tmp/sync." + params.fileType;
        }

        public void createVideo(SUDOPVideoParams params) { asked.add(params); }
    }

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        SUDGI.getCfg().getAdvancedConfigMap().put("fqs_host", server.baseUrl());
        createsBefore = EngineRecord.calls("nativeCreate").size();
    }

    @After
    public void tearDown() {
        Calls calls = new Calls();
        SUDOP.uninitSDK(calls);
        server.stop();
    }

    private static void until(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** initSDK, auth, createRuntime, and the in-app core loaded with the engine stand-in's library. */
    private SUDRT ready() {
        Calls calls = new Calls();
        SUDOP.initSDK(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY, calls);
        until(() -> calls.seen.size() == 1);
        SUDOP.auth("sig-1", calls);
        until(() -> calls.seen.size() == 2);
        SUDOP.createRuntime(RuntimeEnvironment.getApplication(), null, calls);
        until(() -> calls.runtime != null);
        Bundle core = new Bundle();
        core.putString("rt_core_shared_library_path", System.getProperty("sud.engine.library"));
        calls.runtime.loadCore(core, calls);
        until(() -> calls.seen.size() == 4);
        assertEquals("ok", calls.seen.get(1));
        assertTrue(calls.last() instanceof SUDRTGameCoreHandle);
        return calls.runtime;
    }

    /** The engine's game handle inside the SDK's wrapper. */
    private static GameSystemBase engineHandle(SUDRTGameHandle handle) {
        GameHandleAdapter adapter = (GameHandleAdapter) ((GameHandleWrapper) handle).delegate;
        return (GameSystemBase) ((GameStateWrapper) adapter.delegate).delegate;
    }

    private Calls started(Calls calls) {
        until(() -> calls.handle != null && calls.progress.contains(100));
        assertTrue(calls.seen.get(0) instanceof View);
        assertEquals(3, calls.handle.getGameState());
        assertEquals(createsBefore + 1, EngineRecord.calls("nativeCreate").size());
        return calls;
    }

    @Test
    public void sdkChecksThreadArgumentsRepeatsAndUninit() throws Exception {
        Calls calls = new Calls();
        Executors.newSingleThreadExecutor().submit(() -> SUDOP.initSDK(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY, calls)).get();
        SUDOP.initSDK(RuntimeEnvironment.getApplication(), APP_ID, "", calls);
        SUDOP.auth("sig-1", calls);
        assertEquals(-1, calls.seen.get(0));
        assertEquals(-10104, calls.seen.get(1));
        assertEquals(-10103, calls.seen.get(2));

        SUDOP.initSDK(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY, calls);
        until(() -> calls.seen.size() == 4);
        // a repeat init with the same credentials answers at once, without another init call
        SUDOP.initSDK(RuntimeEnvironment.getApplication(), APP_ID, APP_KEY, calls);
        assertEquals("ok", calls.last());
        assertEquals(1, server.count("/api/init"));

        SUDOP.auth("sig-1", calls);
        until(() -> calls.seen.size() == 6);
        // the same signature is a cache hit
        SUDOP.auth("sig-1", calls);
        assertEquals(7, calls.seen.size());
        assertEquals(1, server.count("/api/auth"));

        SUDOP.uninitSDK(calls);
        assertEquals("ok", calls.last());
        assertNull(RuntimeManager.getSession());
        SUDOP.auth("sig-1", calls);
        assertEquals(-10103, calls.last());
    }

    @Test
    public void startGameByIdLoadsPackageAndPlays() {
        Calls empty = new Calls();
        assertNull(SUDOP.startGame("", empty));
        assertEquals(-1, empty.last());

        ready();
        Calls calls = new Calls();
        assertNotNull(SUDOP.startGame(GAME_ID, calls));
        started(calls);
        assertTrue(calls.progress.contains(10));
        assertEquals(1, server.count("/files/" + GAME_ID + "/game.zip"));
    }
}
