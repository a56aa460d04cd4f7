/*
 * Names a game state the state log has no name for: the prefix followed by the number.
 */
package util;

public final class StateFormatter {
    private StateFormatter() {}

    public static String format(int state, String prefix) {
        return prefix + state;
    }
}
