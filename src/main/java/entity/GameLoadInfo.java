/*
 * What a package load left behind for one game: where its package came from (loadType 1 game id,
 * 2 signature, 3 local file, 4 directory), its version and the keys of its packages.
 */
package entity;

public final class GameLoadInfo {
    public String gameId;
    public String packageId;
    public String localPath;
    public String remoteUrl;
    public String version;
    public String extra;
    public int loadType;
    public String globalKeyHex;
    public String publicKeyHash;
    /** JSON {gameId|subpackage: {globalKeyHex, publicKeyHash}}. */
    public String packageKeys;
}
