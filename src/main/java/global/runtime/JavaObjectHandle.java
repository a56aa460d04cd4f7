/*
 * Pairs a native handle with a type name, storing an empty string when the type name is null.
 */
package global.runtime;

public final class JavaObjectHandle {
    public final long handle;
    public final String typeName;

    public JavaObjectHandle(long handle, String typeName) {
        if (typeName == null) typeName = "";
        this.typeName = typeName;
        this.handle = handle;
    }
}
