/* Stand-in for the GI host framework (not available here): receives the plug-in's record of a processed download, which the host hands to handleDownloadResult. */
package download;

public interface DownloadCallback {
    void onDownloaded(Object record);
}
