/*
 * Mutable record of a name, path, version, flags, files and ids; MethodSchemaBuilder uses it as
 * an extended-client method record.
 */
package global.runtime;

public final class MethodRecord {
    public String name;
    public String path;
    public int version;
    public boolean loaded;
    public boolean required;
    public String[] files;
    public int[] ids;
    // extended-client method records (MethodSchemaBuilder)
    public boolean isSync;
    public boolean hasPromiseArg;
    public int[] argTypes;
    public String[] argClassNames;
}
