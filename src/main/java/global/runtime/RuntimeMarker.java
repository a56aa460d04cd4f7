/*
 * Declares an empty interface with no methods or constants.
 */
package global.runtime;

public interface RuntimeMarker {
}
