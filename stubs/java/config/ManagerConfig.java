/* Stand-in for the GI host framework (not available here): the configuration the host creates its manager plug-ins with. */
package config;

public class ManagerConfig {
}
