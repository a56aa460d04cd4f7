/*
 * Holds a native handle and a label as public final fields, set once by the constructor exactly as
 * passed in.
 */
package global.runtime;

/*
 * Immutable pair of a native handle and a string label.
 */
public final class HandleLabel {

	public final long handle;
	public final String label;

	/*
	 * The object will expect the caller to set the appropriate
	 * handle/label in the properties, as the object does not
	 * do any conversion.
	 */
	public HandleLabel(long handle, String label) {
		this.handle = handle;
		this.label = label;
	}

}
