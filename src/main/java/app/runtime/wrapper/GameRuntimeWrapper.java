/*
 * Wraps another SUDRT and forwards most calls to it, adding checks around game handle creation,
 * manager lookup, core loading and package loading. createGameHandle does nothing until the SDK
 * state (opcore.RuntimeManager) holds a config and a non-empty auth token. It then queues a
 * ReportTask and gives the delegate a GameHandleCreateWrapper that carries the original listener,
 * context, config and op code version. loadCore skips the delegate and uses the shared CoreState. loadPackage must
 * run on the UI thread and builds a ProxySudRuntime from a deep copy of the parameters.
 */
package app.runtime.wrapper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import RalnoZa.CoreStateHolder;
import app.runtime.proxy.ProxySudRuntime;
import auth.AuthResponse;
import opcore.RuntimeManager;
import u.ReportTask;
import u.ThreadPools;
import global.sud.base.utils.Utils;
import global.sud.gi.base.ThreadUtils;
import global.sud.gi.logger.SudLogger;
import global.sud.logger.LogUtils;
import global.sud.op.runtime.core.SUDRT;
import global.sud.op.runtime.core.SUDRTFSMGame;
import global.sud.op.runtime.core.SUDRTFSTAPP;
import global.sud.op.runtime.core.SUDRTGameCoreHandle;
import global.sud.op.runtime.core.model.SUDRTLoadGameParams;

public final class GameRuntimeWrapper implements SUDRT {
   public final String logTag = "SUDGI " + GameRuntimeWrapper.class.getSimpleName();
   /**
    * Every forwarded call goes to this runtime, which is fixed at construction.
    */
   public final SUDRT delegate;

   public GameRuntimeWrapper(SUDRT delegate) {
      this.delegate = delegate;
   }

   @Override
   public void cancelCleanUp() {
      this.delegate.cancelCleanUp();
   }

   @Override
   public void cleanUpExpiredTemporaryFiles(int days, SUDRT.CleanUpExpiredTemporaryFilesListener listener) {
      this.delegate.cleanUpExpiredTemporaryFiles(days, listener);
   }

   @Override
   public void createGameHandle(Context context, Bundle bundle, SUDRTGameCoreHandle handle, SUDRT.GameHandleCreateListener listener) {
      AuthResponse config;
      // The config is read under the RuntimeManager class lock, while the token check below reads
      // RuntimeManager.authToken without taking that lock.
      synchronized (RuntimeManager.class) {
         config = RuntimeManager.session;
      }

      if (config == null) {
         SudLogger.e(this.logTag, "Please successfully initialize the sdk first");
         LogUtils.file("SudRuntime2GameRuntimeImpl", "Please successfully initialize the sdk first");
         // Each failed precondition is reported through listener.onFailure and returns early, so
         // the delegate is never called in that case.
         listener.onFailure(new RuntimeException("Please successfully initialize the sdk first"));
         return;
      }

      if (TextUtils.isEmpty(RuntimeManager.authToken)) {
         SudLogger.e(this.logTag, "Please call SUDOP.auth successfully first");
         LogUtils.file("SudRuntime2GameRuntimeImpl", "Please call SUDOP.auth successfully first");
         listener.onFailure(new RuntimeException("Please call SUDOP.auth successfully first"));
         return;
      }

      // A ReportTask is queued on the report executor for every handle creation that passes both
      // checks.
      ThreadPools.report.execute(new ReportTask(RuntimeManager.service));
      // The op code version is taken out of the bundle before it is handed to the delegate.
      String opCodeVersion = bundle.getString("key_op_code_version");
      bundle.remove("key_op_code_version");
      // The delegate notifies the callback rather than the listener; opCodeVersion is null if the
      // bundle had no such key.
      this.delegate.createGameHandle(context, bundle, handle, new GameHandleCreateWrapper(listener, context, config, opCodeVersion));
   }

   // Only the known managers are passed through to the delegate.
   @Override
   public Object getManager(String name, Bundle bundle) {
      // Any other name, for example "rt_manager_foo", returns null without consulting the
      // delegate.
      return !"rt_manager_core".equals(name) && !"rt_manager_plugin".equals(name) && !"rt_manager_game_package".equals(name) && !"rt_manager_user".equals(name) ? null : this.delegate.getManager(name, bundle);
   }

   @Override
   public String getRuntimeDescription() {
      return this.delegate.getRuntimeDescription();
   }

   @Override
   public String getRuntimeVersion() {
      return this.delegate.getRuntimeVersion();
   }

   @Override
   public void loadCore(Bundle bundle, SUDRT.JalreLinListener listener) {
      // Core loading bypasses the delegate and goes to the shared CoreState in CoreStateHolder.
      CoreStateHolder.sharedState.loadCore(bundle, listener);
   }

   @Override
   public SUDRTFSTAPP loadPackage(SUDRTLoadGameParams params, SUDRTFSMGame game) {
      String tag = runtime.bootstrap.RuntimeManager.TAG;
      SudLogger.i(tag, "loadGame");
      // Off the UI thread the call logs the problem and returns null rather than throwing.
      if (!ThreadUtils.checkUIThread()) {
         SudLogger.e(tag, "loadGame Please call on UI or Main thread");
         LogUtils.file("SudRuntime2Mgr", "loadGame Please call on UI or Main thread");
         return null;
      } else if (params != null && params.check() && game != null) {
         // The proxy is built from params.deepCopy(), and that copy's context and userId are what
         // get stored in Utils and RuntimeManager.
         SUDRTLoadGameParams paramsCopy = params.deepCopy();
         Utils.initContext(paramsCopy.context);
         RuntimeManager.userId = paramsCopy.userId;
         return new ProxySudRuntime(paramsCopy, game);
      } else {
         SudLogger.e(tag, "loadGame Parameters cannot be null");
         LogUtils.file("SudRuntime2Mgr", "loadGame Parameters cannot be null");
         return null;
      }
   }
}
