/*
 * Joins two strings; a null first string throws, a null second appends "null".
 */
package RenroNia;

public abstract class StringUtils {

    public static String join(String a, String b) {
        StringBuilder builder = new StringBuilder(a);
        builder.append(b);
        return builder.toString();
    }

}
