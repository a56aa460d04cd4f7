/*
 * Starts the runtime SDK. Each call writes five storage directories under the app's files
 * directory into the option bundle. Then, while holding the lock on the shared CoreStateHolder state,
 * it does one of three things: answers at once from a runtime that is already loaded, queues the
 * caller while another load is running, or marks a load as started and hands a CoreLoadRequest to
 * a CoreLoader. Loader results reach the caller through a RuntimeStoreListener, which records the
 * runtime in the static sudRuntime field.
 */
package runtime.bootstrap;

import launch.CoreLoadRequest;

import RalnoZa.CoreState;
import RalnoZa.CoreStateHolder;
import core.CoreLoader;

import android.content.Context;
import android.os.Bundle;

import global.sud.op.runtime.core.SUDRT;

import java.io.File;
import java.util.ArrayList;

import app.runtime.wrapper.GameRuntimeWrapper;

/**
 * Runtime 全局单例管理器。
 * <p>
 * 负责 SUD Sdk runtime 初始化入口 {@link #createRuntime(Context, Bundle, SUDRT.RuntimeCreateListener)}，
 * 并持有已创建完成的 {@link GameRuntimeWrapper}。相关类 {@link RuntimeStoreListener}、{@link RuntimeListenerWrapper}
 * 与本类同包协作。
 *
 */
public abstract class RuntimeManager {
    public static final String TAG = "SUDGI ".concat(RuntimeManager.class.getSimpleName());
    /** 创建成功的 Runtime 实例，在 {@link RuntimeStoreListener#onSuccess(SUDRT)} 中或命中缓存时赋值。 */
    public static SUDRT sudRuntime;
    /** 全局单例 Runtime 包装器，在 {@link RuntimeListenerWrapper#onSuccess(SUDRT)} 中赋值。 */
    public static GameRuntimeWrapper runtimeWrapper;

    /**
     * 初始化 Runtime 单例。
     * <p>
     * 每次调用都会对 sdkOption Bundle 注入各类存储路径（应用/缓存/核心/用户/插件目录），
     * 然后通过 {@link CoreLoader} 加载 SDK。若已存在缓存实例会直接回调成功；
     * 若正在加载，会将 listener 加入等待队列。
     *
     * @param ctx       Android Context
     * @param sdkOption SDK 初始化参数
     * @param listener  异步回调
     */
    public static void createRuntime(
        Context ctx,
        Bundle sdkOption,
        final global.sud.op.runtime.core.SUDRT.RuntimeCreateListener listener
    ) {
        CoreState sharedState = CoreStateHolder.sharedState;
        // A null bundle is replaced by a new one so the paths below always have a home; a bundle
        // passed in by the caller is changed in place.
        if (sdkOption == null) {
            sdkOption = new Bundle();
        }
        // Every directory sits under getFilesDir(); for example, the app path becomes
        // <filesDir>/sud/op/rt/app. These keys are written on every call, even when a cached
        // runtime is returned below.
        String tgaDirApp = new File(ctx.getFilesDir(),"sud/op/rt/app").getAbsolutePath();
        sdkOption.putString("rt_runtime_storage_path_app", tgaDirApp);
        String tgaDirCache = new File(ctx.getFilesDir(),"sud/op/rt/runtime").getAbsolutePath();
        sdkOption.putString("rt_runtime_storage_path_cache", tgaDirCache);
        String tgaDirCore = new File(ctx.getFilesDir(),"sud/op/rt/core").getAbsolutePath();
        sdkOption.putString("rt_runtime_storage_path_core", tgaDirCore);
        String tgaDirUser = new File(ctx.getFilesDir(),"sud/op/rt/user").getAbsolutePath();
        sdkOption.putString("rt_runtime_storage_path_user", tgaDirUser);
        String tgaDirRuntimePlugin = new File(ctx.getFilesDir(),"sud/op/rt/plugin").getAbsolutePath();
        sdkOption.putString("rt_runtime_storage_path_plugin", tgaDirRuntimePlugin);
        // The forwarder is built before the lock because the same object may either be queued as a
        // waiter or given to the loader.
        RuntimeStoreListener callback = new RuntimeStoreListener(listener);
        SUDRT sudrt;
        synchronized (sharedState) {
            sudrt = sharedState.runtime;
            // An already loaded runtime ends the call here. The caller's listener is called
            // directly, not through RuntimeStoreListener, so sudRuntime has to be set by hand.
            if (sudrt != null) {
                sudRuntime = sudrt;
                listener.onSuccess(sudrt);
                return;
            }
            // While another call's load is running, this caller's forwarder joins createWaiters,
            // which is created on first use, and no second load starts.
            if (sharedState.runtimeCreating) {
                if (sharedState.createWaiters == null) {
                    sharedState.createWaiters = new ArrayList<>();
                }
                sharedState.createWaiters.add(callback);
                return;
            }
            // The flag is set inside the lock before loading begins, so callers arriving at the
            // same time take the waiter path above.
            sharedState.runtimeCreating = true;
            CoreLoader loader = new CoreLoader(callback);
            try {
                CoreLoadRequest request = new CoreLoadRequest(ctx, sdkOption);
                loader.onSuccess(request);
            }
            catch (Exception e) {
                // Any exception from building the request or starting the load is reported through
                // the same loader's failure path.
                loader.onFailure(e);
            }
        }
    }
}
