/*
 * Holds the one PluginManager created when this class is first used, shared by every caller.
 */
package z0;

public abstract class PluginManagerHolder {
    public static final PluginManager pluginManager = new PluginManager();
}
