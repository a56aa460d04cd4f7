/*
 * The record processDownloadPackage hands to the host's DownloadCallback and gets back in
 * handleDownloadResult; result holds the install outcome.
 */
package n;

import sdkmodel.DownloadResult;

public final class DownloadRecord {
    public DownloadResult result;
}
