/* Stand-in for the GI host framework (not available here): the key of an online package. */
package packageinfo;

public class PackageKey {
}
