/*
 * Loads plugin classes child-first. An already loaded class is reused, then the plugin's own dex
 * path is searched. Only a miss there is handed to the standard parent-delegating load.
 */
package RenroNia;

import dalvik.system.DexClassLoader;

/**
 * Class loader that looks a class up in its own dex path first
 * and only falls back to the parent loader when it is not found there.
 */
public final class PluginClassLoader extends DexClassLoader {

    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    @Override
    public synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class<?> clazz = findLoadedClass(name);
        if (clazz == null) {
            try {
                clazz = findClass(name);
            } catch (ClassNotFoundException e) {
                // The parent path handles the resolve flag itself, so the resolve step below is
                // skipped here.
                return super.loadClass(name, resolve);
            }
        }
        if (resolve) {
            resolveClass(clazz);
        }
        return clazz;
    }

}
