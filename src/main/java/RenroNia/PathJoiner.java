/*
 * Joins two path strings by plain concatenation, adding no separator.
 */
package RenroNia;

public abstract class PathJoiner {

    public static String join(String prefix, String suffix) {
        return prefix + suffix;
    }
}
