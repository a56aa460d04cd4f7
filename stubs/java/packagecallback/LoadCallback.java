/* Stand-in for the GI host framework (not available here): the callback of a package load. */
package packagecallback;

public interface LoadCallback {
}
