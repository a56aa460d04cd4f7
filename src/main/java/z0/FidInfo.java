/*
 * Result of GameLoader.buildManifest: a fid string and an extract-mode flag.
 */
package z0;

public final class FidInfo {
    public String fid;
    public boolean extractMode;
}
