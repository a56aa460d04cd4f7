/*
 * Mutable record of a package's name, path, version, flags, files and ids.
 */
package global.runtime;

public final class PackageManifest {
    public String name;
    public String path;
    public int version;
    public boolean loaded;
    public boolean required;
    public String[] files;
    public int[] ids;
}
