/* Stand-in for the GI host framework (not available here): the host's extra data of one download, handed back with its result. */
package packagedownload;

public class ExtendInfo {
}
