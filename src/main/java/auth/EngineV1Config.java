/*
 * Engine plug-in download: path holds #{version}, and is appended to domain.
 */
package auth;

public final class EngineV1Config {
    public String domain;
    public String path;
}
