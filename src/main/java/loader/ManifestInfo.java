/*
 * A directory package's manifest.json as the load hands it on (json), and whether it is a
 * transferred WX game whose subpackages are left as they are.
 */
package loader;

public final class ManifestInfo {
    public String json;
    public boolean wxTransfer;
}
