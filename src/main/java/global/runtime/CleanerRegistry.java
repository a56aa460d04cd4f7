/*
 * Offers optional cleanup registration through java.lang.ref.Cleaner, reached by reflection so the
 * class also loads where Cleaner is absent.
 */
package global.runtime;

import java.lang.reflect.Method;

public abstract class CleanerRegistry {
    public static Object cleaner;
    public static final Method registerMethod;

    // java.lang.ref.Cleaner is looked up reflectively; the cleaner stays null when it cannot be created.
    static {
        Method method;
        Object cleanerObject;
        try {
            Class<?> cls = Class.forName("java.lang.ref.Cleaner");
            method = cls.getMethod("create");
            cleanerObject = method.invoke(null);
            method = cls.getMethod("register", Object.class, Runnable.class);
        } catch (Throwable throwable) {
            cleanerObject = null;
            method = null;
        }
        registerMethod = method;
        cleaner = cleanerObject;
    }

    /**
     * Returns true only if a Cleaner exists and register succeeded. A missing Cleaner or any
     * exception gives false, and the runnable is then not scheduled.
     */
    public static boolean register(Object target, Runnable runnable) {
        Object cleanerInstance = cleaner;
        if (cleanerInstance != null) {
            try {
                registerMethod.invoke(cleanerInstance, new Object[]{target, runnable});
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
}
