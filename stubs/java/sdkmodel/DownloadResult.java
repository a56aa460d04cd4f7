/* Stand-in for the GI host framework (not available here): the outcome of a processed download, code 0 for success. */
package sdkmodel;

public class DownloadResult {
    public int code;
    public String message;
}
