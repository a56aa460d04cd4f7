/*
 * The game a package folder holds, for SUDOP.startGameByDirectoryPath.
 */
package global.sud.op.runtime.core.model;

public class SUDOPGamePackageParams {
    public String appGameID;
    public String version;
    public String appCPID;
    public String appGroupID;
}
