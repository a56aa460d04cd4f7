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
    public static Object[] decodeArgs(byte[] bArr, Class[] clsArr, JavaObjectResolver extendedDispatcher) {
        if (bArr == null || bArr.length == 0) {
            return new Object[0];
        }
        ByteBuffer order = ByteBuffer.wrap(bArr).order(ByteOrder.BIG_ENDIAN);
        ArrayList arrayList = new ArrayList();
        int[] iArr = {0};
        while (order.remaining() > 0) {
            // Next declared parameter type, skipping promise parameters (not sent by native)
            Class cls = null;
            if (clsArr != null) {
                while (iArr[0] < clsArr.length) {
                    Class candidate = clsArr[iArr[0]];
                    iArr[0] = iArr[0] + 1;
                    if (!ProxyUtil.isPromiseInterface(candidate)) {
                        cls = candidate;
                        break;
                    }
                }
            }
            byte b2 = order.get();
            switch (b2) {
                case 0:
                    arrayList.add(null);
                    break;
                case 1:
                    arrayList.add(Integer.valueOf(order.getInt()));
                    break;
                case 2:
                    arrayList.add(Double.valueOf(order.getDouble()));
                    break;
                case 3:
                    arrayList.add(Boolean.valueOf(order.get() != 0));
                    break;
                case 4:
                    int i2 = order.getInt();
                    if (i2 <= 0) {
                        arrayList.add("");
                        break;
                    } else {
                        byte[] bArr2 = new byte[i2];
                        order.get(bArr2);
                        arrayList.add(new String(bArr2, StandardCharsets.UTF_8));
                        break;
                    }
                case 5:
                    arrayList.add(ProxyUtil.wrapPromise(cls, new CallbackReleaser(extendedDispatcher, order.getInt())));
                    break;
                case 6:
                    int i3 = order.getInt();
                    if (i3 > 0 && i3 <= order.remaining()) {
                        arrayList.add(readJavaObject(order, i3, extendedDispatcher));
                        break;
                    } else {
                        throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT payload length");
                    }
                case 7:
                    int i4 = order.getInt();
                    Object[] objArr = new Object[i4];
                    for (int i5 = 0; i5 < i4; i5++) {
                        objArr[i5] = readValue(order, 1, extendedDispatcher);
                    }
                    arrayList.add(objArr);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown TLV tag: " + b2);
            }
        }
        return arrayList.toArray();
    }

    public static byte[] encodeArgs(Object... objArr) {
        if (objArr == null || objArr.length == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        for (Object obj : objArr) {
            writeValue(byteArrayOutputStream, obj, 0);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static void writeValue(ByteArrayOutputStream byteArrayOutputStream, Object obj, int i) {
        int i2;
        if (obj == null) {
            byteArrayOutputStream.write(0);
            return;
        }
        if (obj instanceof Integer) {
            byteArrayOutputStream.write(1);
            writeInt(byteArrayOutputStream, ((Integer) obj).intValue());
            return;
        }
        if (obj instanceof Boolean) {
            byteArrayOutputStream.write(3);
            if (((Boolean) obj).booleanValue()) {
                i2 = 1;
            } else {
                i2 = 0;
            }
            byteArrayOutputStream.write(i2);
            return;
        }
        if (obj instanceof Double) {
            byteArrayOutputStream.write(2);
            writeDouble(byteArrayOutputStream, ((Double) obj).doubleValue());
            return;
        }
        if (obj instanceof Float) {
            byteArrayOutputStream.write(2);
            writeDouble(byteArrayOutputStream, ((Float) obj).doubleValue());
            return;
        }
        if (obj instanceof String) {
            byteArrayOutputStream.write(4);
            byte[] bytes = ((String) obj).getBytes(StandardCharsets.UTF_8);
            writeInt(byteArrayOutputStream, bytes.length);
            byteArrayOutputStream.write(bytes, 0, bytes.length);
            return;
        }
        if (obj instanceof Object[]) {
            if (i < 3) {
                byteArrayOutputStream.write(7);
                Object[] objArr = (Object[]) obj;
                writeInt(byteArrayOutputStream, objArr.length);
                for (Object obj2 : objArr) {
                    writeValue(byteArrayOutputStream, obj2, i + 1);
                }
                return;
            }
            throw new IllegalStateException("TLV array depth overflow");
        }
        if (obj instanceof JSONArray) {
            if (i < 3) {
                JSONArray jSONArray = (JSONArray) obj;
                byteArrayOutputStream.write(7);
                writeInt(byteArrayOutputStream, jSONArray.length());
                for (int i3 = 0; i3 < jSONArray.length(); i3++) {
                    Object opt = jSONArray.opt(i3);
                    writeValue(byteArrayOutputStream, opt == JSONObject.NULL ? null : opt, i + 1);
                }
                return;
            }
            throw new IllegalStateException("TLV array depth overflow");
        }
        if (obj instanceof JSONObject) {
            if (i < 3) {
                JSONObject jSONObject = (JSONObject) obj;
                HashMap hashMap = new HashMap();
                Iterator<String> keys = jSONObject.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    Object opt2 = jSONObject.opt(next);
                    if (opt2 == JSONObject.NULL) {
                        opt2 = null;
                    }
                    hashMap.put(next, opt2);
                }
                writeMap(byteArrayOutputStream, hashMap, i);
                return;
            }
            throw new IllegalStateException("TLV array depth overflow");
        }
        if (obj instanceof Map) {
            writeMap(byteArrayOutputStream, (Map) obj, i);
            return;
        }
        if (obj instanceof JavaObjectHandle) {
            JavaObjectHandle javaObjectHandle = (JavaObjectHandle) obj;
            byteArrayOutputStream.write(6);
            byte[] bytes2 = javaObjectHandle.typeName.getBytes(StandardCharsets.UTF_8);
            writeInt(byteArrayOutputStream, bytes2.length + 12);
            writeInt(byteArrayOutputStream, bytes2.length);
            byteArrayOutputStream.write(bytes2, 0, bytes2.length);
            writeLong(byteArrayOutputStream, javaObjectHandle.handle);
            return;
        }
        if (obj instanceof Number) {
            byteArrayOutputStream.write(2);
            writeDouble(byteArrayOutputStream, ((Number) obj).doubleValue());
            return;
        } else {
            byteArrayOutputStream.write(4);
            byte[] bytes3 = String.valueOf(obj).getBytes(StandardCharsets.UTF_8);
            writeInt(byteArrayOutputStream, bytes3.length);
            byteArrayOutputStream.write(bytes3, 0, bytes3.length);
            return;
        }
    }

    public static void writeMap(ByteArrayOutputStream byteArrayOutputStream, Map<?, ?> map, int i) {
        if (i < 3) {
            ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
            writeInt(byteArrayOutputStream2, map.size());
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                byte[] bytes = String.valueOf(entry.getKey()).getBytes(StandardCharsets.UTF_8);
                writeInt(byteArrayOutputStream2, bytes.length);
                byteArrayOutputStream2.write(bytes, 0, bytes.length);
                writeValue(byteArrayOutputStream2, entry.getValue() == JSONObject.NULL ? null : entry.getValue(), i + 1);
            }
            byte[] byteArray = byteArrayOutputStream2.toByteArray();
            byteArrayOutputStream.write(6);
            writeInt(byteArrayOutputStream, byteArray.length + 12);
            writeInt(byteArrayOutputStream, 0);
            writeLong(byteArrayOutputStream, 0L);
            byteArrayOutputStream.write(byteArray, 0, byteArray.length);
            return;
        }
        throw new IllegalStateException("TLV array depth overflow");
    }

    public static Object readValue(ByteBuffer byteBuffer, int i, JavaObjectResolver extendedDispatcher) {
        if (byteBuffer.remaining() <= 0) {
            return null;
        }
        byte b = byteBuffer.get();
        switch (b) {
            case 0:
                return null;
            case 1:
                return Integer.valueOf(byteBuffer.getInt());
            case 2:
                return Double.valueOf(byteBuffer.getDouble());
            case 3:
                return Boolean.valueOf(byteBuffer.get() != 0);
            case 4:
                int i2 = byteBuffer.getInt();
                if (i2 <= 0) {
                    return "";
                }
                byte[] bArr = new byte[i2];
                byteBuffer.get(bArr);
                return new String(bArr, StandardCharsets.UTF_8);
            case 5:
                return new CallbackReleaser(extendedDispatcher, byteBuffer.getInt());
            case 6:
                int i3 = byteBuffer.getInt();
                if (i3 > 0 && i3 <= byteBuffer.remaining()) {
                    return readJavaObject(byteBuffer, i3, extendedDispatcher);
                }
                throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT payload length");
            case 7:
                if (i < 3) {
                    int i4 = byteBuffer.getInt();
                    Object[] objArr = new Object[i4];
                    for (int i5 = 0; i5 < i4; i5++) {
                        objArr[i5] = readValue(byteBuffer, i + 1, extendedDispatcher);
                    }
                    return objArr;
                }
                throw new IllegalStateException("TLV array depth overflow");
            default:
                throw new IllegalArgumentException("Unknown TLV tag: " + b);
        }
    }

    public static void writeInt(ByteArrayOutputStream byteArrayOutputStream, int i) {
        byteArrayOutputStream.write((i >> 24) & 255);
        byteArrayOutputStream.write((i >> 16) & 255);
        byteArrayOutputStream.write((i >> 8) & 255);
        byteArrayOutputStream.write(i & 255);
    }

    public static void writeDouble(ByteArrayOutputStream byteArrayOutputStream, double d) {
        long doubleToLongBits = Double.doubleToLongBits(d);
        byteArrayOutputStream.write((int) ((doubleToLongBits >> 56) & 255));
        byteArrayOutputStream.write((int) ((doubleToLongBits >> 48) & 255));
        byteArrayOutputStream.write((int) ((doubleToLongBits >> 40) & 255));
        byteArrayOutputStream.write((int) ((doubleToLongBits >> 32) & 255));
        byteArrayOutputStream.write((int) ((doubleToLongBits >> 24) & 255));
        byteArrayOutputStream.write((int) ((doubleToLongBits >> 16) & 255));
        byteArrayOutputStream.write((int) ((doubleToLongBits >> 8) & 255));
        byteArrayOutputStream.write((int) (doubleToLongBits & 255));
    }

    public static void writeLong(ByteArrayOutputStream byteArrayOutputStream, long j) {
        byteArrayOutputStream.write((int) ((j >> 56) & 255));
        byteArrayOutputStream.write((int) ((j >> 48) & 255));
        byteArrayOutputStream.write((int) ((j >> 40) & 255));
        byteArrayOutputStream.write((int) ((j >> 32) & 255));
        byteArrayOutputStream.write((int) ((j >> 24) & 255));
        byteArrayOutputStream.write((int) ((j >> 16) & 255));
        byteArrayOutputStream.write((int) ((j >> 8) & 255));
        byteArrayOutputStream.write((int) (j & 255));
    }

    public static Object readJavaObject(ByteBuffer byteBuffer, int i, JavaObjectResolver extendedDispatcher) {
        int position = byteBuffer.position();
        long j = position + i;
        if (j < position || j > byteBuffer.limit()) {
            throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT payload length");
        }
        if (j - byteBuffer.position() < 4) {
            throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT schema length");
        }
        int i2 = byteBuffer.getInt();
        if (i2 < 0 || i2 > j - byteBuffer.position()) {
            throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT schema length");
        }
        byte[] bArr = new byte[i2];
        byteBuffer.get(bArr);
        String str = new String(bArr, StandardCharsets.UTF_8);
        if (j - byteBuffer.position() < 8) {
            throw new IllegalArgumentException("Invalid TLV_JAVA_OBJECT handle length");
        }
        long j2 = byteBuffer.getLong();
        Object obj = null;
        if (j2 != 0) {
            if (j2 != 0) {
                obj = extendedDispatcher.nativeGetJavaObject(j2);
            }
        } else {
            HashMap hashMap = new HashMap();
            if (byteBuffer.position() + 4 <= j) {
                int i3 = byteBuffer.getInt();
                for (int i4 = 0; i4 < i3; i4++) {
                    if (byteBuffer.position() + 4 > j) {
                        break;
                    }
                    int i5 = byteBuffer.getInt();
                    if (i5 >= 0 && byteBuffer.position() + i5 <= j) {
                        byte[] bArr2 = new byte[i5];
                        byteBuffer.get(bArr2);
                        String str2 = new String(bArr2, StandardCharsets.UTF_8);
                        if (byteBuffer.position() < j) {
                            hashMap.put(str2, readValue(byteBuffer, 1, extendedDispatcher));
                            if (byteBuffer.position() > j) {
                                byteBuffer.position((int) j);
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
            if (str.trim().length() != 0) {
                String trim = str.trim();
                if (trim.startsWith("{")) {
                    try {
                        trim = new JSONObject(trim).optString("className", "");
                    } catch (JSONException unused) {
                        trim = "";
                    }
                }
                if (trim != null && trim.length() != 0) {
                    try {
                        Class<?> objectClass = Class.forName(trim, false, TlvCodec.class.getClassLoader());
                        if (MethodSchemaBuilder.isPlainBean(objectClass)) {
                            obj = buildObject(objectClass, hashMap);
                        }
                    } catch (Exception e) {
                        StringBuilder sb = new StringBuilder("buildJavaObject fail, className=");
                        sb.append(trim);
                        sb.append(", error=");
                        String msg = sb.append(e.getMessage()).toString();
                        SUDRuntimeLogJNI.Log(4, "rt_tlv_processor", msg);
                        Log.w("rt_tlv_processor", msg);
                    }
                }
                if (obj == null) {
                    obj = hashMap;
                }
            } else {
                obj = hashMap;
            }
        }
        if (byteBuffer.position() < j) {
            byteBuffer.position((int) j);
        }
        return obj;
    }

    public static Object buildObject(Class<?> cls, Map<String, Object> map) {
        try {
            Constructor<?> declaredConstructor = cls.getDeclaredConstructor(new Class[0]);
            declaredConstructor.setAccessible(true);
            Object newInstance = declaredConstructor.newInstance(new Object[0]);
            if (map != null) {
                if (map.isEmpty()) {
                    return newInstance;
                }
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    boolean z = false;
                    try {
                        Field field = cls.getField(key);
                        field.set(newInstance, convertValue(field.getType(), value));
                        z = true;
                    } catch (Exception unused) {
                    }
                    if (!z) {
                        try {
                            Field declaredField = cls.getDeclaredField(key);
                            declaredField.setAccessible(true);
                            declaredField.set(newInstance, convertValue(declaredField.getType(), value));
                            z = true;
                        } catch (Exception unused2) {
                        }
                    }
                    if (!z) {
                        z = invokeSetter(cls, newInstance, key, value);
                    }
                    if (!z) {
                        z = invokeAnnotatedMethod(cls, newInstance, key, value);
                    }
                    if (!z) {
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
                return newInstance;
            }
            return newInstance;
        } catch (Exception e) {
            StringBuilder sb2 = new StringBuilder("buildJavaObject fail, class=");
            sb2.append(cls.getName());
            sb2.append(", error=");
            String msg = sb2.append(e.getMessage()).toString();
            SUDRuntimeLogJNI.Log(4, "rt_tlv_processor", msg);
            Log.w("rt_tlv_processor", msg);
            return null;
        }
    }

    public static boolean invokeSetter(Class<?> cls, Object obj, String str, Object obj2) {
        String str2 = "set" + Character.toUpperCase(str.charAt(0)) + str.substring(1);
        Class cls2 = cls;
        while (cls2 != null && cls2 != Object.class) {
            for (Method method : cls2.getDeclaredMethods()) {
                if (method.getName().equals(str2)) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    if (parameterTypes.length == 1) {
                        Object convertValue = convertValue(parameterTypes[0], obj2);
                        if (convertValue != null || obj2 == null || !parameterTypes[0].isPrimitive()) {
                            try {
                                method.setAccessible(true);
                                method.invoke(obj, convertValue);
                                return true;
                            } catch (Exception e) {
                                StringBuilder sb = new StringBuilder("invokeSetter fail, class=");
                                sb.append(cls.getName());
                                sb.append(", method=");
                                sb.append(str2);
                                sb.append(", owner=");
                                sb.append(cls2.getName());
                                sb.append(", valueType=");
                                sb.append(obj2 == null ? "null" : obj2.getClass().getName());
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
            cls2 = cls2.getSuperclass();
        }
        return false;
    }

    public static boolean invokeAnnotatedMethod(Class<?> cls, Object obj, String str, Object obj2) {
        try {
            Method method = (Method) SyncMethodCache.getSyncMethods(cls).get(str);
            if (method == null) {
                return false;
            }
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (parameterTypes.length != 1) {
                return false;
            }
            Object convertValue = convertValue(parameterTypes[0], obj2);
            if (convertValue != null || obj2 == null || !parameterTypes[0].isPrimitive()) {
                method.invoke(obj, convertValue);
                return true;
            }
            return false;
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder("invokeAnnotatedMethod fail, class=");
            sb.append(cls.getName());
            sb.append(", method=");
            sb.append(str);
            sb.append(", valueType=");
            sb.append(obj2 == null ? "null" : obj2.getClass().getName());
            sb.append(", error=");
            sb.append(e.getMessage());
            String msg = sb.toString();
            SUDRuntimeLogJNI.Log(4, "rt_tlv_processor", msg);
            Log.w("rt_tlv_processor", msg);
            return false;
        }
    }

    public static Object convertValue(Class<?> cls, Object obj) {
        Object newInstance;
        if (obj == null) {
            return null;
        }
        if (cls == null) {
            return obj;
        }
        Object wrapPromise = ProxyUtil.wrapPromise(cls, obj);
        if (wrapPromise != obj || cls.isInstance(wrapPromise)) {
            return wrapPromise;
        }
        Object wrapInvocation = ProxyUtil.wrapInvocation(cls, obj);
        if (wrapInvocation != obj || cls.isInstance(wrapInvocation)) {
            return wrapInvocation;
        }
        if (cls.isInstance(obj)) {
            return obj;
        }
        if (Map.class.isAssignableFrom(cls) && (obj instanceof Map)) {
            return obj;
        }
        if (cls.isArray() && (obj instanceof Object[])) {
            Class<?> componentType = cls.getComponentType();
            Object[] objArr = (Object[]) obj;
            newInstance = Array.newInstance(componentType, objArr.length);
            for (int i = 0; i < objArr.length; i++) {
                Array.set(newInstance, i, convertValue(componentType, objArr[i]));
            }
            return newInstance;
        }
        if (List.class.isAssignableFrom(cls) && (obj instanceof Object[])) {
            ArrayList arrayList = new ArrayList();
            for (Object obj2 : (Object[]) obj) {
                arrayList.add(obj2);
            }
            return arrayList;
        }
        if ((obj instanceof Map) && MethodSchemaBuilder.isPlainBean(cls) && (newInstance = buildObject(cls, (Map) obj)) != null) {
            return newInstance;
        }
        if ((cls == Integer.TYPE || cls == Integer.class) && (obj instanceof Number)) {
            return Integer.valueOf(((Number) obj).intValue());
        }
        if ((cls == Short.TYPE || cls == Short.class) && (obj instanceof Number)) {
            return Short.valueOf(((Number) obj).shortValue());
        }
        if ((cls == Byte.TYPE || cls == Byte.class) && (obj instanceof Number)) {
            return Byte.valueOf(((Number) obj).byteValue());
        }
        if ((cls == Long.TYPE || cls == Long.class) && (obj instanceof Number)) {
            return Long.valueOf(((Number) obj).longValue());
        }
        if ((cls == Float.TYPE || cls == Float.class) && (obj instanceof Number)) {
            return Float.valueOf(((Number) obj).floatValue());
        }
        if ((cls == Double.TYPE || cls == Double.class) && (obj instanceof Number)) {
            return Double.valueOf(((Number) obj).doubleValue());
        }
        if ((cls == Boolean.TYPE || cls == Boolean.class) && (obj instanceof Boolean)) {
            return obj;
        }
        return cls == String.class ? String.valueOf(obj) : obj;
    }
}
