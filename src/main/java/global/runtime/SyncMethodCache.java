/*
 * Finds and caches, for each class, the methods annotated with SUDSync or SUDASync, keyed by
 * method name. Each result is built once, with the methods made accessible. It is then stored as
 * an unmodifiable map in a concurrent cache shared by all callers.
 */
package global.runtime;

import global.sud.runtime.annotation.SUDASync;
import global.sud.runtime.annotation.SUDSync;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SyncMethodCache {
    
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();

    public static Map getSyncMethods(Class clazz) {
        // Two threads that miss at the same time may both build the map; the later put wins, and
        // both maps hold the same methods.
        Map cached = (Map) cache.get(clazz);
        if (cached != null) {
            return cached;
        }
        
        // Walk up the class hierarchy; subclass methods shadow superclass ones with the same name.
        Map methods = new HashMap();
        for (Class current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SUDSync.class) || method.isAnnotationPresent(SUDASync.class)) {
                    String name = method.getName();
                    // A repeated annotated name throws only when both methods are declared in the
                    // same class, since one name key cannot hold overloads.
                    if (methods.containsKey(name)) {
                        if (((Method) methods.get(name)).getDeclaringClass() == current) {
                            throw new IllegalStateException("Overloaded method not supported: " + clazz.getName() + "#" + name);
                        }
                    } else {
                        method.setAccessible(true);
                        methods.put(name, method);
                    }
                }
            }
        }
        
        Map unmodifiableMap = Collections.unmodifiableMap(methods);
        cache.put(clazz, unmodifiableMap);
        return unmodifiableMap;
    }
}
