/*
 * What a package load found out about the game: its code version and screen orientation.
 */
package global.sud.op.runtime.core.model;

public class SUDOPGameInfo {
    public String codeVersion;
    public String deviceOrientation;
}
