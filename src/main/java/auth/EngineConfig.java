/*
 * Wraps the engine configuration's v1 download settings, domain and path.
 */
package auth;

public final class EngineConfig {
    public EngineV1Config v1;
}
