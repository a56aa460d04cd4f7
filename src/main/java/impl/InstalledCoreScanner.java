/*
 * Lists installed cores by scanning the immediate subdirectories of rootPath. Each one holding a
 * detail.json becomes a Bundle with its hash, description and absolute path. It runs on a worker
 * thread and posts the result to the main looper as ListSuccessNotifier. It posts ListFailureNotifier
 * instead when a descriptor's parent cannot be resolved.
 */
package impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import RenroNia.ListFailureNotifier;
import RenroNia.PackageManifest;
import core.ListSuccessNotifier;
import global.runtime.CoreManager;
import util.RtLog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class InstalledCoreScanner implements Runnable {

    public final CoreManager.ListCallback callback;

    public final String rootPath;

    public final Handler handler;

    public boolean running = false;

    public InstalledCoreScanner(String rootPath, CoreManager.ListCallback callback) {
        this.rootPath = rootPath;
        this.callback = callback;
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void run() {
        this.running = true;
        final ArrayList<String> finalCoreList = new ArrayList<>();
        if (!TextUtils.isEmpty(rootPath)) {
            final File coreParent = new File(rootPath);

            final File[] files = coreParent.listFiles();
            // A null listing from a missing or unreadable root is handled the same as an empty
            // one.
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        finalCoreList.add(file.getPath());
                    }
                }
            }
        }

        // Stays null when no core is found, so the listener receives null rather than an empty
        // array.
        Bundle[] array = null;

        //最终获取到的结果
        if (!finalCoreList.isEmpty()) {
            final ArrayList<Bundle> result = new ArrayList<>();

            // 文件夹处理结束，开始查找核心的描述文件
            for (String pathItem : finalCoreList) {
                File coreInfoConf = new File(pathItem,
                        "detail.json"
                );
                // Subdirectories without detail.json are skipped silently.
                if (coreInfoConf.exists()) {
                    PackageManifest verifier;
                    verifier = new PackageManifest(coreInfoConf.getAbsolutePath());
                    final Bundle bundle = new Bundle();
                    bundle.putString(
                            "rt_core_version",
                            verifier.getCoreHash()
                    );
                    // A null details array, or one whose entry at index 5 cannot be read as a
                    // string, leaves the description null while the bundle is still kept.
                    final JSONArray details = verifier.detailArray;
                    String versionDesc;
                    if (details == null) {
                        versionDesc = null;
                    } else {
                        try {
                            versionDesc = details.getString(5);
                        } catch (JSONException e) {
                            final String msg = e.toString();
                            RtLog.log(Log.WARN, "a", msg);
                            Log.e("a", msg);
                            versionDesc = null;
                        }
                    }
                    bundle.putString(
                            "rt_core_version_desc",
                            versionDesc
                    );
                    // The bundle is added only after its path is set; a null parent aborts the
                    // whole scan and discards the bundles built so far.
                    if (coreInfoConf.getParentFile() != null) {
                        final String absPath = coreInfoConf.getParentFile().getAbsolutePath();
                        bundle.putString(
                                "rt_core_path",
                                absPath
                        );
                        result.add(bundle);
                    } else {
                        final IllegalAccessException e =
                                new IllegalAccessException("can not access file " + coreInfoConf.getAbsolutePath());
                        handler.post(new ListFailureNotifier(this, e));
                        return;
                    }
                }
            }

            if (!result.isEmpty()) {
                array = result.toArray(new Bundle[0]);
            }
        }

        // Posted even when nothing was found, in which case array is null.
        handler.post(new ListSuccessNotifier(this, array));
    }

}
