/*
 * Path helper of the package manager: normalize turns a path into a relative one without empty,
 * "." or ".." segments, so that joined to a root it stays under that root ("/a/./b/../c" gives
 * "a/c"; a ".." at the top is dropped).
 */
package pathutil;

import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Deque;

public final class PathUtils {
    private PathUtils() {}

    public static String normalize(String path) {
        Deque<String> segments = new ArrayDeque<>();
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) {
                segments.pollLast();
            } else if (!segment.isEmpty() && !segment.equals(".")) {
                segments.addLast(segment);
            }
        }
        return TextUtils.join("/", segments);
    }
}
