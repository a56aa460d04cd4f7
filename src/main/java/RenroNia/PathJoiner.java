package RenroNia;

public abstract class PathJoiner {

    public static String join(String paired, String paired1) {
        return paired + paired1;
    }
}
