/*
 * Converts between org.json values and Java lists, maps and arrays. Objects are written through
 * JsonCompatible.toJson and read back through a Factory when one is given, otherwise through a
 * public constructor that takes a JSONObject. Enums travel as their names, and primitives are
 * handled through java.lang.reflect.Array. The from* readers return an empty result for null
 * input, while the to* writers need non-null input.
 */
package com.velnenor.aa.s3lib;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    @SuppressWarnings("unchecked")
    public static <T> List<T> fromJSONArray(JSONArray o, Class<T> cls, Factory<T> factory) throws JSONException {
        List<T> ret = new ArrayList<T>();
        if (o != null) {
            for (int i = 0; i < o.length(); i++) {
                ret.add(restoreInstance(o.getJSONObject(i), cls, factory));
            }
        }
        return ret;
    }

    /**
     * Each value must be a JSON object. The result is a HashMap, so the JSON key order is not
     * kept.
     */
    public static <T> Map<String, T> fromJSONObject(JSONObject o, Class<T> cls, Factory<T> factory) throws JSONException {
        Map<String, T> ret = new HashMap<String, T>();
        if (o != null) {
            Iterator<String> it = o.keys();
            while (it.hasNext()) {
                String key = it.next();
                ret.put(key, restoreInstance(o.getJSONObject(key), cls, factory));
            }
        }
        return ret;
    }

    public static <T extends Enum<T>> List<T> fromEnumJSONArray(JSONArray json, Class<T> cls) {
        List<T> ret = new ArrayList<T>();
        if (json != null) {
            try {
                // valueOf is static, so it is invoked with a null receiver. Any exception inside
                // the loop, such as a name with no matching constant, is rethrown as
                // IllegalArgumentException.
                Method valueOf = cls.getMethod("valueOf", new Class<?>[] { String.class });
                for (int i = 0; i < json.length(); i++) {
                    ret.add(cls.cast(valueOf.invoke(null, json.getString(i))));
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("valueOf() method does not exist on specified type (" + cls.getName() + ")", e);
            }
        }
        return ret;
    }

    @SuppressWarnings({ "unchecked", "boxing" })
    public static <T> T fromPrimitiveJSONArray(JSONArray json, Class<T> cls) throws JSONException {
        // cls must be an array class such as int[].class. A null json gives an array of that type
        // with length 0.
        if (!cls.isArray()) {
            throw new IllegalArgumentException();
        }
        if (json == null) {
            return cls.cast(Array.newInstance(cls.getComponentType(), 0));
        }
        Class<?> et =cls.getComponentType();
        Object o = Array.newInstance(et, json.length());
        // For a primitive type, isAssignableFrom is true only for the same type. For example,
        // long[].class gives et long, which skips the int branch and reads each element with
        // getLong. Any other component type, such as String, throws.
        if (et.isAssignableFrom(int.class)) {
            for (int i = 0; i < json.length(); i++) {
                Array.setInt(o, i, json.getInt(i));
            }
        } else if (et.isAssignableFrom(long.class)) {
            for (int i = 0; i < json.length(); i++) {
                Array.setLong(o, i, json.getLong(i));
            }
        } else if (et.isAssignableFrom(float.class)) {
            for (int i = 0; i < json.length(); i++) {
                // Values are read as double and narrowed to float.
                Array.setFloat(o, i, (float)json.getDouble(i));
            }
        } else if (et.isAssignableFrom(double.class)) {
            for (int i = 0; i < json.length(); i++) {
                Array.setDouble(o, i, json.getDouble(i));
            }
        } else if (et.isAssignableFrom(boolean.class)) {
            for (int i = 0; i < json.length(); i++) {
                Array.setBoolean(o, i, json.getBoolean(i));
            }
        } else {
            throw new IllegalArgumentException("Specified type (" + cls.getName() + ") is not supported");
        }
        return cls.cast(o);
    }

    public static <T> List<T> fromRawJSONArray(JSONArray json, Class<T> cls) throws JSONException {
        List<T> ret = new ArrayList<T>();
        if (json != null) {
            // The first branch that cls is assignable from wins. Integer.class picks getInt, while
            // Object.class or Number.class also land in the Integer branch. Each value is boxed
            // before the cast.
            if (cls.isAssignableFrom(Integer.class)) {
                for (int i = 0; i < json.length(); i++) {
                    ret.add(cls.cast(json.getInt(i)));
                }
            } else if (cls.isAssignableFrom(Long.class)) {
                for (int i = 0; i < json.length(); i++) {
                    ret.add(cls.cast(json.getLong(i)));
                }
            } else if (cls.isAssignableFrom(Float.class)) {
                for (int i = 0; i < json.length(); i++) {
                    ret.add(cls.cast((float)json.getDouble(i)));
                }
            } else if (cls.isAssignableFrom(Double.class)) {
                for (int i = 0; i < json.length(); i++) {
                    ret.add(cls.cast(json.getDouble(i)));
                }
            } else if (cls.isAssignableFrom(String.class)) {
                for (int i = 0; i < json.length(); i++) {
                    ret.add(cls.cast(json.getString(i)));
                }
            } else {
                throw new IllegalArgumentException("Specified type (" + cls.getName() + ") is not supported");
            }
        }
        return ret;
    }

    /**
     * Output order follows keys. A key that is missing from src gives a null entry.
     */
    public static <T> List<T> getValues(Map<String, T> src, Collection<String> keys) {
        List<T> ret = new ArrayList<T>();
        for(String key: keys) {
            ret.add(src.get(key));
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    private static <T> T restoreInstance(JSONObject jsonObject, Class<T> cls, Factory<T> factory) throws JSONException {
        if (factory != null) {
            return factory.newInstance(jsonObject);
        }
        try {
            return cls.getConstructor(JSONObject.class).newInstance(jsonObject);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            throw new JSONException("Cannot create instance; class = " + cls.getName() + ", e = " + sw.toString());
        }
    }

    /**
     * Keys and values are paired by iteration order, and unequal sizes throw. If a key repeats,
     * the later value wins.
     */
    public static <T> Map<String, T> restoreMap(Collection<String> keys, Collection<? extends T> values) {
        if (keys.size() != values.size()) {
            throw new IllegalArgumentException();
        }
        Map<String, T> ret = new HashMap<String, T>();
        Iterator<String> it_k = keys.iterator();
        Iterator<? extends T> it_v = values.iterator();
        for (int i = 0; i < keys.size(); i++) {
            ret.put(it_k.next(), it_v.next());
        }
        return ret;
    }

    public static <T extends Enum<T>> JSONArray toEnumJSONArray(Collection<T> src) {
        JSONArray ret = new JSONArray();
        for (T cls: src) {
            ret.put(cls.name());
        }
        return ret;
    }

    public static JSONArray toJSONArray(Collection<? extends JsonCompatible> src) {
        JSONArray ret = new JSONArray();
        for (JsonCompatible jsonCompatible: src) {
            ret.put(jsonCompatible.toJson());
        }
        return ret;
    }

    public static JSONObject toJSONObject(Map<String, ? extends JsonCompatible> map) {
        try {
            JSONObject ret = new JSONObject();
            for (Map.Entry<String, ? extends JsonCompatible> e: map.entrySet()) {
                // JSONObject.put throws a checked JSONException, for example for a null key, and
                // it is rethrown unchecked at 495.
                ret.put(e.getKey(), e.getValue().toJson());
            }
            return ret;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> JSONArray toPrimitiveJSONArray(T primitiveArray) {
        // primitiveArray must be a non-null array. Array.get boxes each element, so new int[]{1,
        // 2} becomes [1,2].
        if (!primitiveArray.getClass().isArray()) {
            throw new IllegalArgumentException();
        }
        JSONArray ret = new JSONArray();
        for (int i = 0; i < Array.getLength(primitiveArray); i++) {
            ret.put(Array.get(primitiveArray, i));
        }
        return ret;
    }

    public static <T> JSONArray toRawJSONArray(Collection<? extends T> src) {
        JSONArray ret = new JSONArray();
        for (T v: src) {
            ret.put(v);
        }
        return ret;
    }

    /**
     * Builds an element from its JSON form, for types that do not offer a JSONObject constructor.
     */
    public static interface Factory<T> {
        T newInstance(JSONObject json) throws JSONException;
    }
}
