/* Stand-in for the GI host framework (not available here): one download the host hands to the plug-in for installing. */
package packagecallback;

public class InstallCallback {
    public String path;
    public long finishTime;
}
