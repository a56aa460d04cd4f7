package u;

public final class ErrorFormatter {
    /**
     * Appends the error to the prefix in sb and returns the text.
     */
    public static String format(Throwable e, StringBuilder sb) {
        return sb.append(e).toString();
    }
}
