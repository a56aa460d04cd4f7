/*
 * A start from a package folder, as SUDOP.startGameByDirectoryPath builds it.
 */
package global.sud.op.runtime.core.model;

import android.content.Context;

public class SUDOPStartGameByDirectoryPathParams {
    public String directoryPath;
    public Context context;
    public String gameId;
    public String version;
    public String appCPId;
    public String appGroupId;
}
