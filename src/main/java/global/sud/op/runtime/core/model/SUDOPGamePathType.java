/*
 * How a game is named when it is started or loaded: a local folder, a game id, or a signature.
 */
package global.sud.op.runtime.core.model;

public enum SUDOPGamePathType {
    DIR,
    GAME_ID,
    SIGNATURE
}
