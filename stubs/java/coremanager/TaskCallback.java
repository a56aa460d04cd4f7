/* Stand-in for the GI host framework (not available here): the callback the host hands with a core task. */
package coremanager;

public interface TaskCallback {
}
