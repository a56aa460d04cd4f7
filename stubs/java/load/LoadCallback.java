/* Stand-in for the GI host framework (not available here): the answer to a core manager's loadCore. */
package load;

public interface LoadCallback {
    void onLoaded(String version);

    void onError(String message);
}
