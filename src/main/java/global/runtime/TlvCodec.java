/*
 * Encodes Java values into a tagged, big-endian byte stream and decodes such streams back into
 * method arguments, resolving callbacks, native object handles and bean-shaped records. Each value
 * starts with a one-byte tag: 0 null, 1 int, 2 double, 3 boolean, 4 length-prefixed UTF-8 string,
 * 5 callback id, 6 length-prefixed object payload, 7 counted array. encodeArgs drives writeValue
 * and writeMap, while decodeArgs and readValue hand object payloads to readJavaObject. That method
 * builds beans through buildObject, which uses setters and convertValue to fit each value to its
 * target type. Both sides limit nesting with a depth counter checked against 3.
 */
package global.runtime;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TlvCodec {
    /**
     * Reads tags until the buffer is exhausted and returns one argument per top-level value; null
     * or empty data yields an empty array. Declared types are consumed one per value in step, but
     * only tag 5 uses one, wrapping the callback as that type. Once the types run out, or when
     * paramTypes is null, the wrap is given a null type.
     */
    public static Object[] decodeArgs(byte[] data, Class[] paramTypes, JavaObjectResolver extendedDispatcher) {
        if (data == null || data.length == 0) {
            return new Object[0];
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
        ArrayList args = new ArrayList();
        // One-element array holding the position in paramTypes; it advances past each consumed
        // type and past any promise-typed parameters before it.
        int[] typeIndex = {0};
        while (buffer.remaining() > 0) {
            // Next declared parameter type, skipping promise parameters (not sent by native)
            Class paramType = null;
            if (paramTypes != null) {
                while (typeIndex[0] < paramTypes.length) {
                    Class candidate = paramTypes[typeIndex[0]];
                    typeIndex[0] = typeIndex[0] + 1;
                    if (!ProxyUtil.isPromiseInterface(candidate)) {
                        paramType = candidate;
                        break;
                    }
                }
            }
            byte tag = buffer.get();
            switch (tag) {
                case 0:
                    args.add(null);
                    break;
                case 1:
                    args.add(Integer.valueOf(buffer.getInt()));
                    break;
                case 2:
                    args.add(Double.valueOf(buffer.getDouble()));
                    break;
                case 3:
                    args.add(Boolean.valueOf(buffer.get() != 0));
                    break;
                case 4:
                    // A zero or negative length yields an empty string without reading more bytes,
                    // so 04 00 00 00 00 decodes to "".
                    int length = buffer.getInt();
                    if (length <= 0) {
                        args.add("");
                        break;
                    } else {
                        byte[] bytes = new byte[length];
                        buffer.get(bytes);
                        args.add(new String(bytes, StandardCharsets.UTF_8));
                        break;
                    }
                case 5:
                    // The four-byte id is held by a CallbackReleaser together with the resolver,
                    // then wrapped to match the declared parameter type.
                    args.add(ProxyUtil.wrapInvocation(paramType, new CallbackReleaser(extendedDispatcher, buffer.getInt())));
                    break;
                case 6:
                    int payloadLength = buffer.getInt();
                    // The payload must be non-empty and fit in the remaining bytes before
                    // readJavaObject parses it.
                    if (payloadLength > 0 && payloadLength <= buffer.remaining()) {
                        args.add(readJavaObject(buffer, payloadLength, extendedDispatcher));
                        break;
                    } else {
                        throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT payload length");
                    }
                case 7:
                    // Elements are read through readValue starting at depth 1, so a top-level
                    // array accepts at most two further levels of nested arrays.
                    int count = buffer.getInt();
                    Object[] array = new Object[count];
                    for (int k = 0; k < count; k++) {
                        array[k] = readValue(buffer, 1, extendedDispatcher);
                    }
                    args.add(array);
                    break;
                // An unknown tag aborts decoding, because the size of its value, and so the start
                // of the next tag, cannot be known.
                default:
                    throw new IllegalArgumentException("Unknown TLV tag: " + tag);
            }
        }
        return args.toArray();
    }

    /**
     * Concatenates the encoding of each argument at depth 0; null or empty args give an empty byte
     * array, which decodeArgs also reads as no arguments.
     */
    public static byte[] encodeArgs(Object... args) {
        if (args == null || args.length == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object arg : args) {
            writeValue(out, arg, 0);
        }
        return out.toByteArray();
    }

    /**
     * Picks the tag from the runtime type in a fixed order. Integer keeps tag 1, while Long, Short
     * and other Number types fall through to tag 2 and travel as doubles. Anything unmatched is
     * sent as its String.valueOf text under tag 4. For example, 42 encodes as 01 00 00 00 2A and
     * "hi" as 04 00 00 00 02 68 69.
     */
    public static void writeValue(ByteArrayOutputStream out, Object value, int depth) {
        int flag;
        if (value == null) {
            out.write(0);
            return;
        }
        if (value instanceof Integer) {
            out.write(1);
            writeInt(out, ((Integer) value).intValue());
            return;
        }
        if (value instanceof Boolean) {
            out.write(3);
            if (((Boolean) value).booleanValue()) {
                flag = 1;
            } else {
                flag = 0;
            }
            out.write(flag);
            return;
        }
        if (value instanceof Double) {
            out.write(2);
            writeDouble(out, ((Double) value).doubleValue());
            return;
        }
        // Float is widened to double, so the receiver sees tag 2 exactly as for a Double.
        if (value instanceof Float) {
            out.write(2);
            writeDouble(out, ((Float) value).doubleValue());
            return;
        }
        if (value instanceof String) {
            out.write(4);
            byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            writeInt(out, bytes.length);
            out.write(bytes, 0, bytes.length);
            return;
        }
        if (value instanceof Object[]) {
            // Arrays may start at depth 0, 1 or 2, and elements are written one level deeper, so a
            // fourth nested array level throws.
            if (depth < 3) {
                out.write(7);
                Object[] array = (Object[]) value;
                writeInt(out, array.length);
                for (Object element : array) {
                    writeValue(out, element, depth + 1);
                }
                return;
            }
            throw new IllegalStateException("TLV array depth overflow");
        }
        // A JSONArray is written exactly like an Object[], with JSONObject.NULL elements mapped to
        // Java null so they become tag 0.
        if (value instanceof JSONArray) {
            if (depth < 3) {
                JSONArray jsonArray = (JSONArray) value;
                out.write(7);
                writeInt(out, jsonArray.length());
                for (int index = 0; index < jsonArray.length(); index++) {
                    Object element = jsonArray.opt(index);
                    writeValue(out, element == JSONObject.NULL ? null : element, depth + 1);
                }
                return;
            }
            throw new IllegalStateException("TLV array depth overflow");
        }
        // Copies the JSONObject into a HashMap, turning JSONObject.NULL into null, and writes it
        // as a map at the same depth; entry order follows the HashMap, not the JSON text.
        if (value instanceof JSONObject) {
            if (depth < 3) {
                JSONObject jsonObject = (JSONObject) value;
                HashMap map = new HashMap();
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object entryValue = jsonObject.opt(key);
                    if (entryValue == JSONObject.NULL) {
                        entryValue = null;
                    }
                    map.put(key, entryValue);
                }
                writeMap(out, map, depth);
                return;
            }
            throw new IllegalStateException("TLV array depth overflow");
        }
        if (value instanceof Map) {
            // Other maps skip the copy; writeMap makes its own depth check.
            writeMap(out, (Map) value, depth);
            return;
        }
        if (value instanceof JavaObjectHandle) {
            JavaObjectHandle javaObjectHandle = (JavaObjectHandle) value;
            out.write(6);
            byte[] typeNameBytes = javaObjectHandle.typeName.getBytes(StandardCharsets.UTF_8);
            // The payload length counts the 4-byte name length, the name bytes and the 8-byte
            // handle, so a 3-byte type name gives 4 + 3 + 8 = 15.
            writeInt(out, typeNameBytes.length + 12);
            writeInt(out, typeNameBytes.length);
            out.write(typeNameBytes, 0, typeNameBytes.length);
            writeLong(out, javaObjectHandle.handle);
            return;
        }
        if (value instanceof Number) {
            out.write(2);
            writeDouble(out, ((Number) value).doubleValue());
            return;
        } else {
            out.write(4);
            byte[] bytes = String.valueOf(value).getBytes(StandardCharsets.UTF_8);
            writeInt(out, bytes.length);
            out.write(bytes, 0, bytes.length);
            return;
        }
    }

    /**
     * Writes a map as a tag-6 object payload with an empty schema and a zero handle, which
     * readJavaObject reads back as a field map. The body holds an entry count, then each key as
     * length-prefixed UTF-8 followed by its tagged value. It is built in a separate buffer first
     * because its size must be written ahead of it.
     */
    public static void writeMap(ByteArrayOutputStream out, Map<?, ?> map, int depth) {
        if (depth < 3) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            writeInt(body, map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                byte[] bytes = String.valueOf(entry.getKey()).getBytes(StandardCharsets.UTF_8);
                writeInt(body, bytes.length);
                body.write(bytes, 0, bytes.length);
                writeValue(body, entry.getValue() == JSONObject.NULL ? null : entry.getValue(), depth + 1);
            }
            byte[] bodyBytes = body.toByteArray();
            out.write(6);
            // The extra 12 bytes are the 4-byte schema length (0) and the 8-byte handle (0)
            // written before the body, so an empty map gives a payload length of 4 + 12 = 16.
            writeInt(out, bodyBytes.length + 12);
            writeInt(out, 0);
            writeLong(out, 0L);
            out.write(bodyBytes, 0, bodyBytes.length);
            return;
        }
        throw new IllegalStateException("TLV array depth overflow");
    }

    /**
     * Reads one tagged value at a nested position; an exhausted buffer yields null instead of
     * throwing.
     */
    public static Object readValue(ByteBuffer buffer, int depth, JavaObjectResolver extendedDispatcher) {
        if (buffer.remaining() <= 0) {
            return null;
        }
        byte tag = buffer.get();
        switch (tag) {
            case 0:
                return null;
            case 1:
                return Integer.valueOf(buffer.getInt());
            case 2:
                return Double.valueOf(buffer.getDouble());
            case 3:
                return Boolean.valueOf(buffer.get() != 0);
            case 4:
                int length = buffer.getInt();
                if (length <= 0) {
                    return "";
                }
                byte[] bytes = new byte[length];
                buffer.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            case 5:
                // Unlike decodeArgs, this returns the callback unwrapped; convertValue can wrap it
                // later once a target type is known.
                return new CallbackReleaser(extendedDispatcher, buffer.getInt());
            case 6:
                int payloadLength = buffer.getInt();
                if (payloadLength > 0 && payloadLength <= buffer.remaining()) {
                    return readJavaObject(buffer, payloadLength, extendedDispatcher);
                }
                throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT payload length");
            case 7:
                // Arrays are accepted only below depth 3, matching the writer's limit.
                if (depth < 3) {
                    int count = buffer.getInt();
                    Object[] array = new Object[count];
                    for (int k = 0; k < count; k++) {
                        array[k] = readValue(buffer, depth + 1, extendedDispatcher);
                    }
                    return array;
                }
                throw new IllegalStateException("TLV array depth overflow");
            default:
                throw new IllegalArgumentException("Unknown TLV tag: " + tag);
        }
    }

    /**
     * Writes big-endian, matching the BIG_ENDIAN buffer on the read side: 258 becomes 00 00 01 02.
     */
    public static void writeInt(ByteArrayOutputStream out, int value) {
        out.write((value >> 24) & 255);
        out.write((value >> 16) & 255);
        out.write((value >> 8) & 255);
        out.write(value & 255);
    }

    /**
     * Writes the IEEE 754 bit pattern most significant byte first, so 1.0 becomes 3F F0 00 00 00
     * 00 00 00; doubleToLongBits collapses every NaN into one pattern.
     */
    public static void writeDouble(ByteArrayOutputStream out, double value) {
        long bits = Double.doubleToLongBits(value);
        out.write((int) ((bits >> 56) & 255));
        out.write((int) ((bits >> 48) & 255));
        out.write((int) ((bits >> 40) & 255));
        out.write((int) ((bits >> 32) & 255));
        out.write((int) ((bits >> 24) & 255));
        out.write((int) ((bits >> 16) & 255));
        out.write((int) ((bits >> 8) & 255));
        out.write((int) (bits & 255));
    }

    /**
     * Uses the same byte layout as writeDouble and carries the 8-byte object handle.
     */
    public static void writeLong(ByteArrayOutputStream out, long value) {
        out.write((int) ((value >> 56) & 255));
        out.write((int) ((value >> 48) & 255));
        out.write((int) ((value >> 40) & 255));
        out.write((int) ((value >> 32) & 255));
        out.write((int) ((value >> 24) & 255));
        out.write((int) ((value >> 16) & 255));
        out.write((int) ((value >> 8) & 255));
        out.write((int) (value & 255));
    }

    /**
     * Parses a tag-6 payload: a length-prefixed UTF-8 schema, an 8-byte handle and, when the
     * handle is zero, a field list. A non-zero handle is resolved to an existing object through
     * the resolver, while a zero handle builds a value from the fields. Reads are checked against
     * end, the payload boundary, and on return the buffer sits at end so the next tag starts in
     * the right place.
     */
    public static Object readJavaObject(ByteBuffer buffer, int payloadLength, JavaObjectResolver extendedDispatcher) {
        int position = buffer.position();
        long end = position + payloadLength;
        // Rejects a payload range that would run past the buffer's limit.
        if (end < position || end > buffer.limit()) {
            throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT payload length");
        }
        if (end - buffer.position() < 4) {
            throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT schema length");
        }
        int schemaLength = buffer.getInt();
        if (schemaLength < 0 || schemaLength > end - buffer.position()) {
            throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT schema length");
        }
        byte[] schemaBytes = new byte[schemaLength];
        buffer.get(schemaBytes);
        String schema = new String(schemaBytes, StandardCharsets.UTF_8);
        if (end - buffer.position() < 8) {
            throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT handle length");
        }
        long handle = buffer.getLong();
        Object result = null;
        // A non-zero handle is looked up with nativeGetJavaObject, and any field bytes after it
        // are skipped at the end.
        if (handle != 0) {
            if (handle != 0) {
                result = extendedDispatcher.nativeGetJavaObject(handle);
            }
        } else {
            // Field list layout is a 4-byte count, then for each field a 4-byte name length, the
            // UTF-8 name and one tagged value. A truncated or malformed entry stops the loop and
            // keeps the fields read so far.
            HashMap fields = new HashMap();
            if (buffer.position() + 4 <= end) {
                int fieldCount = buffer.getInt();
                for (int k = 0; k < fieldCount; k++) {
                    if (buffer.position() + 4 > end) {
                        break;
                    }
                    int nameLength = buffer.getInt();
                    if (nameLength >= 0 && buffer.position() + nameLength <= end) {
                        byte[] nameBytes = new byte[nameLength];
                        buffer.get(nameBytes);
                        String name = new String(nameBytes, StandardCharsets.UTF_8);
                        if (buffer.position() < end) {
                            fields.put(name, readValue(buffer, 1, extendedDispatcher));
                            // A value that ran past the payload end is kept, but the buffer is
                            // pulled back to end and reading stops.
                            if (buffer.position() > end) {
                                buffer.position((int) end);
                                break;
                            }
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // An empty schema leaves the result as the plain field map. Otherwise the schema is a
            // class name or a JSON object whose className entry names the class, e.g.
            // {"className":"a.B"} gives a.B; malformed JSON gives no class.
            if (schema.trim().length() != 0) {
                String className = schema.trim();
                if (className.startsWith("{")) {
                    try {
                        className = new JSONObject(className).optString("className", "");
                    } catch (JSONException ignored) {
                        className = "";
                    }
                }
                if (className != null && className.length() != 0) {
                    try {
                        // The class is loaded without running its static initializer and is built
                        // only if isPlainBean accepts it. A load failure is logged, and any case
                        // that produces no object falls back to the field map.
                        Class<?> objectClass = Class.forName(className, false, TlvCodec.class.getClassLoader());
                        if (MethodSchemaBuilder.isPlainBean(objectClass)) {
                            result = buildObject(objectClass, fields);
                        }
                    } catch (Exception e) {
                        StringBuilder sb = new StringBuilder("buildJavaObject fail, className=");
                        sb.append(className);
                        sb.append(", error=");
                        String msg = sb.append(e.getMessage()).toString();
                        SUDRuntimeLogJNI.Log(4, "rt_tlv_processor", msg);
                        Log.w("rt_tlv_processor", msg);
                    }
                }
                if (result == null) {
                    result = fields;
                }
            } else {
                result = fields;
            }
        }
        // Skips unread payload bytes, such as trailing data after a resolved handle.
        if (buffer.position() < end) {
            buffer.position((int) end);
        }
        return result;
    }

    /**
     * Creates an instance through the no-argument constructor, made accessible so non-public ones
     * work. Each map entry is then assigned by trying, in turn, a public field (inherited ones
     * included), a field declared on cls itself, a setX method and a SyncMethodCache method.
     * Entries nothing accepts are logged and skipped. A missing constructor or other failure
     * outside these attempts is logged and returns null, and a null or empty map returns the bare
     * instance.
     */
    public static Object buildObject(Class<?> cls, Map<String, Object> map) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor(new Class[0]);
            constructor.setAccessible(true);
            Object instance = constructor.newInstance(new Object[0]);
            if (map != null) {
                if (map.isEmpty()) {
                    return instance;
                }
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    boolean assigned = false;
                    // Values go through convertValue, so a Double 3.0 from the wire lands in an
                    // int field as 3; a failed set falls through to the next attempt.
                    try {
                        Field field = cls.getField(key);
                        field.set(instance, convertValue(field.getType(), value));
                        assigned = true;
                    } catch (Exception ignored) {
                    }
                    if (!assigned) {
                        try {
                            // getDeclaredField sees only fields declared on cls, so private fields
                            // of superclasses are left to the setter and sync-method attempts.
                            Field declaredField = cls.getDeclaredField(key);
                            declaredField.setAccessible(true);
                            declaredField.set(instance, convertValue(declaredField.getType(), value));
                            assigned = true;
                        } catch (Exception ignored) {
                        }
                    }
                    if (!assigned) {
                        assigned = invokeSetter(cls, instance, key, value);
                    }
                    if (!assigned) {
                        assigned = invokeAnnotatedMethod(cls, instance, key, value);
                    }
                    if (!assigned) {
                        StringBuilder sb = new StringBuilder("ignore unknown property, class=");
                        sb.append(cls.getName());
                        sb.append(", name=");
                        sb.append(key);
                        sb.append(", valueType=");
                        sb.append(value == null ? "null" : value.getClass().getName());
                        String msg = sb.toString();
                        SUDRuntimeLogJNI.Log(4, "rt_tlv_processor", msg);
                        Log.w("rt_tlv_processor", msg);
                    }
                }
                return instance;
            }
            return instance;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder("buildJavaObject fail, class=");
            sb.append(cls.getName());
            sb.append(", error=");
            String msg = sb.append(e.getMessage()).toString();
            SUDRuntimeLogJNI.Log(4, "rt_tlv_processor", msg);
            Log.w("rt_tlv_processor", msg);
            return null;
        }
    }

    /**
     * Searches cls and then each superclass up to Object for a one-parameter method named set plus
     * the capitalized property, e.g. score gives setScore. The first match that is invoked wins. A
     * match is skipped when conversion gave null for a non-null value and its parameter is
     * primitive. If the invoked method throws, the failure is logged and false is returned without
     * trying other candidates.
     */
    public static boolean invokeSetter(Class<?> cls, Object target, String property, Object value) {
        String setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        Class type = cls;
        while (type != null && type != Object.class) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(setterName)) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    if (parameterTypes.length == 1) {
                        Object converted = convertValue(parameterTypes[0], value);
                        if (converted != null || value == null || !parameterTypes[0].isPrimitive()) {
                            try {
                                method.setAccessible(true);
                                method.invoke(target, converted);
                                return true;
                            } catch (Exception e) {
                                StringBuilder sb = new StringBuilder("invokeSetter fail, class=");
                                sb.append(cls.getName());
                                sb.append(", method=");
                                sb.append(setterName);
                                sb.append(", owner=");
                                sb.append(type.getName());
                                sb.append(", valueType=");
                                sb.append(value == null ? "null" : value.getClass().getName());
                                sb.append(", error=");
                                sb.append(e.getMessage());
                                String msg = sb.toString();
                                SUDRuntimeLogJNI.Log(4, "rt_tlv_processor", msg);
                                Log.w("rt_tlv_processor", msg);
                                return false;
                            }
                        }
                    } else {
                        continue;
                    }
                }
            }
            type = type.getSuperclass();
        }
        return false;
    }

    public static boolean invokeAnnotatedMethod(Class<?> cls, Object target, String property, Object value) {
        try {
            // Looks up the method registered under the property name in the map SyncMethodCache
            // keeps for cls; any exception, including one from the lookup, is logged and reported
            // as false.
            Method method = (Method) SyncMethodCache.getSyncMethods(cls).get(property);
            if (method == null) {
                return false;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length != 1) {
                return false;
            }
            Object converted = convertValue(parameterTypes[0], value);
            // Uses the same rule as invokeSetter: the call is skipped only when a non-null value
            // converted to null for a primitive parameter.
            if (converted != null || value == null || !parameterTypes[0].isPrimitive()) {
                method.invoke(target, converted);
                return true;
            }
            return false;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder("invokeAnnotatedMethod fail, class=");
            sb.append(cls.getName());
            sb.append(", method=");
            sb.append(property);
            sb.append(", valueType=");
            sb.append(value == null ? "null" : value.getClass().getName());
            sb.append(", error=");
            sb.append(e.getMessage());
            String msg = sb.toString();
            SUDRuntimeLogJNI.Log(4, "rt_tlv_processor", msg);
            Log.w("rt_tlv_processor", msg);
            return false;
        }
    }

    /**
     * Adapts a decoded value to a target type, returning it unchanged when no rule applies, so the
     * caller's reflective set or invoke decides. Rules run in order: null stays null, and a null
     * type passes the value through. Next come proxy wrapping for invocation and promise types, a
     * direct instance match and maps into Map types, followed by the structural and numeric
     * conversions below.
     */
    public static Object convertValue(Class<?> cls, Object value) {
        Object converted;
        if (value == null) {
            return null;
        }
        if (cls == null) {
            return value;
        }
        // A wrap result is taken when ProxyUtil returned a different object or one already of the
        // target type.
        Object invocation = ProxyUtil.wrapInvocation(cls, value);
        if (invocation != value || cls.isInstance(invocation)) {
            return invocation;
        }
        Object promise = ProxyUtil.wrapPromise(cls, value);
        if (promise != value || cls.isInstance(promise)) {
            return promise;
        }
        if (cls.isInstance(value)) {
            return value;
        }
        if (Map.class.isAssignableFrom(cls) && (value instanceof Map)) {
            return value;
        }
        // Arrays are rebuilt with the target component type and each element is converted
        // recursively, so Object[]{1.0, 2.0} for an int[] target becomes int[]{1, 2}.
        if (cls.isArray() && (value instanceof Object[])) {
            Class<?> componentType = cls.getComponentType();
            Object[] array = (Object[]) value;
            converted = Array.newInstance(componentType, array.length);
            for (int i = 0; i < array.length; i++) {
                Array.set(converted, i, convertValue(componentType, array[i]));
            }
            return converted;
        }
        // List targets get an ArrayList of the elements as decoded, with no per-element
        // conversion.
        if (List.class.isAssignableFrom(cls) && (value instanceof Object[])) {
            ArrayList list = new ArrayList();
            for (Object element : (Object[]) value) {
                list.add(element);
            }
            return list;
        }
        // A map bound for a plain bean becomes that bean through buildObject; if building fails,
        // the numeric and string rules below still get a chance.
        if ((value instanceof Map) && MethodSchemaBuilder.isPlainBean(cls) && (converted = buildObject(cls, (Map) value)) != null) {
            return converted;
        }
        // Wire numbers arrive as Integer or Double, so these narrowings truncate: a Double 3.9 for
        // an int target gives 3, and 1.5E9 for a long gives 1500000000.
        if ((cls == Integer.TYPE || cls == Integer.class) && (value instanceof Number)) {
            return Integer.valueOf(((Number) value).intValue());
        }
        if ((cls == Short.TYPE || cls == Short.class) && (value instanceof Number)) {
            return Short.valueOf(((Number) value).shortValue());
        }
        if ((cls == Byte.TYPE || cls == Byte.class) && (value instanceof Number)) {
            return Byte.valueOf(((Number) value).byteValue());
        }
        if ((cls == Long.TYPE || cls == Long.class) && (value instanceof Number)) {
            return Long.valueOf(((Number) value).longValue());
        }
        if ((cls == Float.TYPE || cls == Float.class) && (value instanceof Number)) {
            return Float.valueOf(((Number) value).floatValue());
        }
        if ((cls == Double.TYPE || cls == Double.class) && (value instanceof Number)) {
            return Double.valueOf(((Number) value).doubleValue());
        }
        if ((cls == Boolean.TYPE || cls == Boolean.class) && (value instanceof Boolean)) {
            return value;
        }
        // A String target takes the text of any value, so Integer 7 becomes "7"; every other
        // mismatch, such as a number for a Boolean target, is returned as it came.
        return cls == String.class ? String.valueOf(value) : value;
    }
}
