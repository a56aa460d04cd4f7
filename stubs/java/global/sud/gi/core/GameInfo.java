/* Stand-in for the GI host framework (not available here): the information of the game the host loads. */
package global.sud.gi.core;

public class GameInfo {
}
