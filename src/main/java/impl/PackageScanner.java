/*
 * Scans the direct subdirectories of rootDir for installed packages and posts the resulting
 * Bundles to the given handler as ListSuccessTask. Each Bundle holds a path, a provider and an
 * optional version. A directory is included when its sibling "<dir>.detail.json" is missing or
 * carries a non-empty package hash. Interrupting the running thread stops the scan and posts
 * ListInterruptTask instead.
 */
package impl;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import RenroNia.ListInterruptTask;
import RenroNia.ListSuccessTask;
import core.ListDispatcher;
import util.FileUtils;

import java.io.File;
import java.util.HashSet;

import org.json.JSONObject;

public final class PackageScanner implements Runnable {

    public final ListDispatcher holder;

    public final Handler handler;

    public final File rootDir;

    public PackageScanner(
            Handler handler,
            File rootDir,
            ListDispatcher holder
    ) {
        this.handler = handler;
        this.rootDir = rootDir;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Bundle[] array;

        // Bundle keeps Object identity for equals, so the set never merges two bundles with equal
        // contents; each directory adds its own entry.
        HashSet<Bundle> packSet = new HashSet<>();
        if (rootDir.exists()) {
            if (rootDir.isDirectory()) {
                final File[] listFile = rootDir.listFiles();
                if (listFile != null) {
                    for (File file : listFile) {
                        // Interruption is checked once per entry, so a cancel takes effect before
                        // the next file is examined.
                        if (Thread.currentThread().isInterrupted()) {
                            handler.post(new ListInterruptTask(this));
                            return;
                        }
                        String fileName = file.getName();
                        if (file.isDirectory()) {
                            // The descriptor sits beside the directory, not inside it:
                            // "/root/foo_1" is described by "/root/foo_1.detail.json".
                            String detailFilePath = file.getAbsolutePath() + ".detail.json";

                            final JSONObject packDetailObj;
                            packDetailObj = FileUtils.readJson(new File(detailFilePath));

                            //描述文件缺失或带有包哈希时才收录
                            if (packDetailObj == null ||
                                    !TextUtils.isEmpty(packDetailObj.optString("rt_plugin_package_hash"))) {
                                if (!TextUtils.isEmpty(fileName)) {
                                    Bundle bundle = new Bundle();

                                    bundle.putString("path", file.getAbsolutePath());

                                    // Splits at the first underscore: "foo_1_2" gives provider
                                    // "foo" and version "1_2", while "foo" alone puts no version
                                    // key.
                                    int splitIndex = fileName.indexOf("_");
                                    if (splitIndex == -1) {
                                        bundle.putString("provider", fileName);
                                    } else {
                                        String provider = fileName.substring(0, splitIndex);
                                        String version = fileName.substring(splitIndex + 1);
                                        bundle.putString("provider", provider);
                                        bundle.putString("version", version);
                                    }
                                    packSet.add(bundle);
                                }
                            }
                        }
                    }
                }
            }
        }

        // A missing, non-directory or unlistable root yields an empty array, which is still
        // posted.
        array = packSet.toArray(new Bundle[]{});

        handler.post(new ListSuccessTask(this, array));
    }

}
