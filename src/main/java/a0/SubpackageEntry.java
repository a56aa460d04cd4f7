/*
 * One subpackage of a game: its name and download URL.
 */
package a0;

public final class SubpackageEntry {
    public String name;
    public String url;
}
