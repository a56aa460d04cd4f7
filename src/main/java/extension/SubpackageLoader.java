/*
 * Fetches one subpackage (game, code version, name) for every request waiting on it: downloads it
 * into filesDir/sud/op/rt/download/subpkg, installs it with the game package manager, then answers
 * each request with an empty path, which core.SubPackageCallback turns into the installed .sp, or
 * with the failure. Progress goes to every request.
 */
package extension;

import android.app.Application;

import download.Downloader;
import download.Downloader.DownloadCallback;

import global.runtime.GamePackageManager;
import global.sud.base.utils.Utils;
import global.sud.op.runtime.core.SUDRTGamePackageManager;

import java.io.File;
import java.util.ArrayList;

import util.HashUtils;

public final class SubpackageLoader implements DownloadCallback, GamePackageManager.InstallListener {
    public final SUDRTGamePackageManager packageManager;
    public final String url;
    public final String gameId;
    public final String codeVersion;
    public final String name;
    /**
     * Guarded by this; finish empties it under the lock, so each request present at that moment is
     * answered once, and a request added afterwards gets nothing from this loader.
     */
    public final ArrayList<SubpackageRequest> requests = new ArrayList<>();
    public final ArrayList<SubpackageLoaderListener> listeners = new ArrayList<>();

    public SubpackageLoader(SUDRTGamePackageManager packageManager, String url, String gameId,
                            String codeVersion, String name, String root) {
        this.packageManager = packageManager;
        this.url = url;
        this.gameId = gameId;
        this.codeVersion = codeVersion;
        this.name = name;
    }

    public synchronized void addListener(SubpackageLoaderListener listener) {
        listeners.add(listener);
    }

    public synchronized void addRequest(SubpackageRequest request) {
        requests.add(request);
    }

    /** The request's handle is gone: it is no longer answered. */
    public synchronized void release(SubpackageRequest request) {
        requests.remove(request);
    }

    public void start() {
        Application app = Utils.getApp();
        File dir = new File(app.getFilesDir(), "sud/op/rt/download/subpkg");
        // The file name hashes url, code version and name together, so the Downloader's
        // existing-file check reuses an earlier fetch of the same subpackage version, while a new
        // code version gets a new file.
        Downloader.INSTANCE.download(url, dir.getAbsolutePath(), HashUtils.hash(url + codeVersion + name), this);
    }

    @Override
    public void onProgress(long downloaded, long total) {
        // Loops over a copy taken under the lock, so addRequest or release on another thread
        // during the loop cannot break the iteration; a request released meanwhile may still get
        // this one update.
        for (SubpackageRequest request : snapshot()) {
            request.handle.progress(downloaded, total);
        }
    }

    @Override
    public void onDownloaded(String filePath) {
        // The downloaded file's hash goes to the install with game id and name, and this loader
        // receives the install callbacks that end in finish.
        packageManager.installSubPackage(filePath, gameId, name, HashUtils.hash(new File(filePath)), this);
    }

    @Override
    public void onError(int code, String message) {
        finish(null, "download subpackage fail:" + code + " " + message);
    }

    @Override
    public void onInstallStart() {
    }

    @Override
    public void onInstallProgress(float progress) {
    }

    @Override
    public void onInstallSuccess() {
        // An empty string rather than null, because finish uses a null failure, not the path, to
        // choose success.
        finish("", null);
    }

    @Override
    public void onInstallFailure(Throwable error) {
        finish(null, "install subpackage fail:" + error);
    }

    /**
     * Either answers every waiting handle with path, when failure is null, or gives each handle
     * the failure text. Both lists are copied inside the lock and the callbacks run outside it, so
     * a handle that calls back into addRequest or release cannot deadlock.
     */
    private void finish(String path, String failure) {
        ArrayList<SubpackageRequest> waiting;
        ArrayList<SubpackageLoaderListener> done;
        synchronized (this) {
            waiting = new ArrayList<>(requests);
            requests.clear();
            done = new ArrayList<>(listeners);
        }
        // Listeners go first, so this loader leaves SubpackageLoadListener.activeLoaders before
        // any handle hears the result, and a request made from inside a handle callback starts a
        // new loader instead of joining this finished one.
        for (SubpackageLoaderListener listener : done) {
            listener.onFinished();
        }
        for (SubpackageRequest request : waiting) {
            if (failure == null) {
                request.handle.success(path);
            } else {
                request.handle.failure(failure);
            }
        }
    }

    private synchronized ArrayList<SubpackageRequest> snapshot() {
        return new ArrayList<>(requests);
    }
}
