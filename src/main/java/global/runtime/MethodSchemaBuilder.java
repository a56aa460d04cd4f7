/*
 * Builds a JSON description of a proxy class's bridge methods. buildSchema takes the methods
 * SyncMethodCache reports and requires exactly one of @SUDSync or @SUDASync on each. It maps return
 * and parameter types to integer codes through typeCodeOf and serializes className plus a methods
 * array. Promise-interface parameters are left out of argTypes and only flagged through
 * hasPromiseArg. Any rule violation or JSON failure is logged to both SUDRuntimeLogJNI and Log,
 * then thrown as IllegalStateException.
 */
package global.runtime;

import android.util.Log;

import global.sud.runtime.annotation.SUDASync;
import global.sud.runtime.annotation.SUDSync;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MethodSchemaBuilder {
    public static String buildSchema(Class<?> proxyViewClass) {
        Map<String, Method> methods = SyncMethodCache.getSyncMethods(proxyViewClass);
        List<MethodRecord> metas = new ArrayList<>();
        Set<String> usedJsNames = new HashSet<>();
        for (Method method : methods.values()) {
            SUDSync sync = method.getAnnotation(SUDSync.class);
            SUDASync async = method.getAnnotation(SUDASync.class);
            if (sync != null && async != null) {
                String msg = "Method annotated with both @SUDSync and @SUDASync: " + proxyViewClass.getName() + "#" + method.getName();
                SUDRuntimeLogJNI.Log(5, "rt_extended_reflection", msg);
                Log.e("rt_extended_reflection", msg);
                throw new IllegalStateException(msg);
            } else if (sync == null && async == null) {
                String msg = "Method not annotated: " + proxyViewClass.getName() + "#" + method.getName();
                SUDRuntimeLogJNI.Log(5, "rt_extended_reflection", msg);
                Log.e("rt_extended_reflection", msg);
                throw new IllegalStateException(msg);
            } else {
                boolean isSync = sync != null;
                // An empty or null annotation name falls back to the Java method name, so @SUDSync
                // with name empty on foo exposes foo.
                String jsName = isSync ? sync.name() : async.name();
                if (jsName == null || jsName.length() == 0) {
                    jsName = method.getName();
                }
                // MethodRecord fields are reused here: name holds jsName, path the Java method
                // name, and version the return type code. A void return gives 0, the same code
                // typeCodeOf gives for null.
                MethodRecord meta = new MethodRecord();
                meta.name = jsName;
                meta.path = method.getName();
                meta.isSync = isSync;
                Class<?> returnType = method.getReturnType();
                meta.version = (returnType == null || returnType == Void.TYPE || returnType == Void.class) ? 0 : typeCodeOf(returnType);
                Class<?>[] paramTypes = method.getParameterTypes();
                List<Integer> filteredTypes = new ArrayList<>();
                List<String> filteredClassNames = new ArrayList<>();
                boolean hasPromiseArg = false;
                // Example: parameters (int, String, a promise interface) give argTypes [1, 4],
                // argClassNames with two empty strings, and hasPromiseArg true.
                for (Class<?> paramType : paramTypes) {
                    if (ProxyUtil.isPromiseInterface(paramType)) {
                        hasPromiseArg = true;
                    } else {
                        int code = typeCodeOf(paramType);
                        filteredTypes.add(Integer.valueOf(code));
                        // Only code 6 entries carry a class name. Every other entry gets an empty
                        // string so the two lists stay the same length and index-aligned.
                        if (code != 6 || paramType == null) {
                            filteredClassNames.add("");
                        } else {
                            filteredClassNames.add(paramType.getName());
                        }
                    }
                }
                meta.hasPromiseArg = hasPromiseArg;
                meta.argTypes = new int[filteredTypes.size()];
                for (int i = 0; i < filteredTypes.size(); i++) {
                    meta.argTypes[i] = filteredTypes.get(i).intValue();
                }
                meta.argClassNames = filteredClassNames.toArray(new String[0]);
                // Set.add returns false for a repeat, so two methods with different Java names but
                // the same explicit jsName fail the whole build.
                if (!usedJsNames.add(meta.name)) {
                    String msg = "Duplicated jsName: " + meta.name + " in " + proxyViewClass.getName();
                    SUDRuntimeLogJNI.Log(5, "rt_extended_reflection", msg);
                    Log.e("rt_extended_reflection", msg);
                    throw new IllegalStateException(msg);
                }
                metas.add(meta);
            }
        }
        JSONObject root = new JSONObject();
        JSONArray methodsArray = new JSONArray();
        try {
            root.put("className", proxyViewClass.getName());
            // Output keys differ from the field names: path is written as nativeName and version
            // as returnType.
            for (MethodRecord meta : metas) {
                JSONObject methodJson = new JSONObject();
                methodJson.put("jsName", meta.name);
                methodJson.put("nativeName", meta.path);
                methodJson.put("isSync", meta.isSync);
                methodJson.put("hasPromiseArg", meta.hasPromiseArg);
                methodJson.put("returnType", meta.version);
                JSONArray argTypesArray = new JSONArray();
                for (int t : meta.argTypes) {
                    argTypesArray.put(t);
                }
                methodJson.put("argTypes", argTypesArray);
                JSONArray argClassesArray = new JSONArray();
                // Null entries are written as empty strings so the array length always matches
                // argTypes.
                if (meta.argClassNames != null) {
                    for (String className : meta.argClassNames) {
                        if (className == null) {
                            className = "";
                        }
                        argClassesArray.put(className);
                    }
                }
                methodJson.put("argClassNames", argClassesArray);
                methodsArray.put(methodJson);
            }
            root.put("methods", methodsArray);
            String json = root.toString();
            metas.size();
            return json;
        } catch (JSONException e) {
            String msg = "Build schema json failed: " + e.getMessage();
            SUDRuntimeLogJNI.Log(5, "rt_extended_reflection", msg);
            Log.e("rt_extended_reflection", msg);
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Checks run top to bottom and the first match wins: 1 for byte, short and int; 2 for float
     * and double; 3 for boolean; 4 for char and text; 5 for invocation interfaces; 7 for arrays
     * and lists; 6 for objects.
     */
    public static int typeCodeOf(Class<?> clazz) {
        if (clazz == null) {
            return 0;
        }
        if (clazz == Integer.TYPE || clazz == Integer.class || clazz == Short.TYPE || clazz == Short.class || clazz == Byte.TYPE || clazz == Byte.class) {
            return 1;
        }
        if (clazz == Boolean.TYPE || clazz == Boolean.class) {
            return 3;
        }
        if (clazz == Double.TYPE || clazz == Double.class || clazz == Float.TYPE || clazz == Float.class) {
            return 2;
        }
        if (clazz == Character.TYPE || clazz == Character.class || clazz == String.class || CharSequence.class.isAssignableFrom(clazz)) {
            return 4;
        }
        if (ProxyUtil.isInvocationInterface(clazz)) {
            return 5;
        }
        // Arrays and Lists are tested before Map and bean detection, so an array of objects is
        // still 7.
        if (clazz.isArray() || List.class.isAssignableFrom(clazz)) {
            return 7;
        }
        if (Map.class.isAssignableFrom(clazz) || JSONObject.class.isAssignableFrom(clazz)) {
            return 6;
        }
        // A class that itself exposes bridge methods is described as an object, code 6.
        if (!SyncMethodCache.getSyncMethods(clazz).isEmpty()) {
            return 6;
        }
        if (isPlainBean(clazz)) {
            return 6;
        }
        // Anything unmatched becomes 4. A long that reaches isPlainBean is rejected there, since
        // Long has no no-argument constructor and long is primitive, so it ends up as 4.
        return 4;
    }

    /**
     * Needs a no-argument constructor of any visibility, plus either a declared field or a
     * one-argument setX method declared on the class itself. Example: a class with an empty
     * constructor and an int x field returns true; the same class without the field or a setter
     * returns false.
     */
    public static boolean isPlainBean(Class<?> clazz) {
        if (clazz == null || clazz.isPrimitive() || clazz.isEnum()) {
            return false;
        }
        try {
            clazz.getDeclaredConstructor(new Class[0]);
            for (Field f : clazz.getDeclaredFields()) {
                // getDeclaredFields returns only fields declared by clazz, so any declared field
                // passes this test; inherited fields do not count.
                if (f.getDeclaringClass() != Object.class) {
                    return true;
                }
            }
            for (Method m : clazz.getDeclaredMethods()) {
                if (m.getDeclaringClass() != Object.class && m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1) {
                    return true;
                }
            }
            return false;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
