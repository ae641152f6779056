package com.velnenor.agent.egfw.engine.lang.json;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.util.Strings;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides utility methods for parsing JSON data.
 */
public class JsonUtils2 {

    /**
     * Parses a JSON value. If any parsing failure occurs, a ParsingException will be thrown.
     */
    static Object parseValue(final JsonParser reader, final JsonToken token)
            throws IOException, ParsingException {
        // A null token means the input ended before a value was read.
        if (token == null) {
            throw new ParsingException("JSON broken; " + token);
        }
        switch (token) {
        case START_OBJECT:
            return parseObject(reader);
        case START_ARRAY:
            return parseArray(reader);
        case VALUE_STRING:
            return reader.getText();
        case VALUE_NUMBER_INT:
            // Integer tokens are read as int, so values outside the int range make the parser
            // throw instead of being widened.
            return reader.getIntValue();
        case VALUE_NUMBER_FLOAT:
            return reader.getDoubleValue();
        case VALUE_TRUE:
        case VALUE_FALSE:
            return reader.getBooleanValue();
        case VALUE_NULL:
            return null;
        default:
            throw new ParsingException("JSON broken; " + token);
        }
    }

    static Object parseNext(final JsonParser reader) throws IOException, ParsingException {
        final JsonToken token = reader.nextToken();
        return parseValue(reader, token);
    }

    /**
     * Parses a JSON object. If any parsing failure occurs, a ParsingException will be thrown.
     */
    static Map<String, Object> parseObject(final JsonParser reader) throws IOException,
            ParsingException {
        final Map<String, Object> map = new HashMap<String, Object>();
        while (true) {
            final JsonToken token = reader.nextToken();
            if (token == JsonToken.END_OBJECT) {
                break;
            }
            // For a field, nextToken returns FIELD_NAME; the following call to parseNext reads the
            // value that belongs to it.
            final String key = reader.getCurrentName();
            final Object value = parseNext(reader);
            // A repeated key in one object is rejected instead of overwriting the earlier value,
            // for example {"a":1,"a":2}.
            if (map.containsKey(key)) {
                throw new ParsingException(key + " duplicated");
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Parses a JSON array. If any parsing failure occurs, a ParsingException will be thrown.
     */
    static List<Object> parseArray(final JsonParser reader) throws IOException,
            ParsingException {
        final List<Object> list = new ArrayList<Object>();
        while (true) {
            final JsonToken token = reader.nextToken();
            if (token == JsonToken.END_ARRAY) {
                break;
            }
            final Object value = parseValue(reader, token);
            list.add(value);
        }
        return list;
    }

    public static Object parseReader(final Reader reader) throws ParsingException {
        final JsonFactory factory = new JsonFactory();
        try {
            final JsonParser parser = factory.createParser(reader);
            // Only the first top-level value is read; any trailing content after it is not
            // checked.
            return parseNext(parser);
        } catch (final IOException e) {
            throw new ParsingException(e);
        }
    }

    /**
     * Reads a 'boolean' value with a given key from a map containing string keys and objects as
     * values.
     *
     * @param map
     *            map that keeps a pair of string key and its associated 'boolean' value.
     * @param key
     *            key to fetch the 'boolean' value from the given map. It cannot be {@code null}.
     * @param nullable
     *            indicate whether the result can be {@code null} or not.
     * @param defaultValue
     *            value returned when there is no value associated with the given key.
     * @return the boolean value associated with the given key in the map. If there is no value
     *         associated with the given key, the default value is returned.
     */
    public static boolean getBoolean(final Map<String, Object> map, final String key,
            boolean nullable, final Boolean defaultValue) throws ParsingException {
        Preconditions.checkNotNull(map);
        Preconditions.checkNotNull(key);

        final Object content = getValue(map, key, nullable);

        if (content instanceof Boolean) {
            return (Boolean) content;
        }
        // A missing or null value returns defaultValue whatever nullable is; with a null default
        // it throws instead.
        if ((content == null) && (defaultValue != null)) {
            return defaultValue;
        }
        throw new ParsingException();
    }

    /**
     * Reads a 'string' value with a given key from a map containing string keys and objects as
     * values.
     *
     * @param map
     *            map that keeps a pair of string key and its associated 'string' value.
     * @param key
     *            key to fetch the 'string' value from the given map. It cannot be {@code null}.
     * @param nullable
     *            indicate whether the result can be {@code null} or not.
     * @param normalize
     *            indicate whether the 'string' value should be normalized or not.
     * @return the string value associated with the given key in the map or {@code null}. If there
     *         is no value associated with the given key and the result can be {@code null} (default
     *         value), the {@code null} is returned.
     */
    public static String getString(final Map<String, Object> map, final String key,
            final boolean nullable, final boolean normalize) throws ParsingException {
        Preconditions.checkNotNull(map);
        Preconditions.checkNotNull(key);

        final Object content = getValue(map, key, nullable);

        // A JSON null stored under the key returns null even when nullable is false; nullable only
        // governs a missing key.
        if (content instanceof String) {
            String value = (String) content;
            if (normalize) {
                value = Strings.trimNonEmpty(value, true);
            }
            return value;
        }
        if (content != null) {
            throw new ParsingException();
        }
        return null;
    }

    /**
     * Reads a 'int' value with a given key from a map containing string keys and objects as values.
     *
     * @param map
     *            map that keeps a pair of string key and its associated 'int' value.
     * @param key
     *            key to fetch the 'int' value from the given map. It cannot be {@code null}.
     * @param nullable
     *            indicate whether the result can be {@code null} or not.
     * @return the int value associated with the given key in the map. If there is no value
     *         associated with the given key and the result can be {@code null}, the default value
     *         is returned.
     */
    public static int getInt(final Map<String, Object> map, final String key, boolean nullable,
            final Integer defaultValue) throws ParsingException {
        Preconditions.checkNotNull(map);
        Preconditions.checkNotNull(key);

        final Object content = getValue(map, key, nullable);
        if (content instanceof Integer) {
            return (Integer) content;
        }
        // Unlike getBoolean, the default applies only when nullable is true; otherwise a missing
        // value throws.
        if ((content == null) && nullable && (defaultValue != null)) {
            return defaultValue;
        }
        throw new ParsingException();
    }

    /**
     * Reads a ordered list(array) with a given key from a map containing string keys and objects as
     * values.
     *
     * @param map
     *            map that keeps a pair of string key and its ordered list(array) value. It can not
     *            be {@code null}.
     *
     * @param key
     *            key to fetch the ordered list(array) value from the given map. It cannot be
     *            {@code null}.
     *
     * @param nullable
     *            indicate whether the result can be {@code null} or not.
     *
     * @return the ordered list(array) associated with the given key in the map. If there is no
     *         value associated with the given key and the result can be {@code null}(default
     *         value), the {@code null} is returned.
     */
    public static List<Object> getList(final Map<String, Object> map, final String key,
            final boolean nullable) throws ParsingException {
        Preconditions.checkNotNull(map);
        Preconditions.checkNotNull(key);

        final Object content = getValue(map, key, nullable);
        if (content instanceof List<?>) {
            return Casts.cast(content);
        }
        if (content != null) {
            throw new ParsingException();
        }
        return null;
    }

    public static Map<String, Object> getMap(final Map<String, Object> map, final String key,
            final boolean nullable) throws ParsingException {
        Preconditions.checkNotNull(map);
        Preconditions.checkNotNull(key);

        final Object content = getValue(map, key, nullable);
        if (content instanceof Map<?, ?>) {
            return Casts.cast(content);
        }
        if (content != null) {
            throw new ParsingException();
        }
        return null;
    }

    /**
     * Reads a object associated with a given key from a map. The object is possibly not present in
     * the map.
     *
     * The 'nullable' parameter indicate whether the result can be {@code null}. The result can be
     * {@code null} only when the value of the given key is {@code null} or {@code true} is given to
     * the 'nullable' parameter.
     *
     * @param map
     *            map that keeps a pair of string key and its associated object value. It can not be
     *            {@code null}.
     * @param key
     *            key to fetch the object value from the given map. It cannot be {@code null}.
     * @param nullable
     *            indicate whether the result can be {@code null} or not.
     * @return the oject value associated with the given key in the map.
     */
    public static Object getValue(final Map<String, Object> map, final String key,
            final boolean nullable) throws ParsingException {
        Preconditions.checkNotNull(map);
        Preconditions.checkNotNull(key);

        // Only key absence is checked here; a key present with a null value returns null
        // regardless of nullable.
        if (!map.containsKey(key)) {
            if (nullable) {
                return null;
            }
            throw new ParsingException();
        }
        return map.get(key);
    }

    /**
     * Reads a String object at the given index in the given list. The index should be greater or
     * equal to 0 and less than the size of list.
     *
     * @return String at the given index
     */
    public static String getStringAt(final List<Object> list, int index) throws ParsingException {
        Preconditions.checkNotNull(list);
        Preconditions.checkArgument(0 <= index && index < list.size());

        final Object content = list.get(index);

        // A null element is returned as null; only a non-string element throws.
        if (content instanceof String) {
            return (String) content;
        }
        if (content != null) {
            throw new ParsingException();
        }
        return null;
    }

    /**
     * Reads a Map object at the given index in thd given list. The index should be greater or equal
     * to 0 and less than the size of list.
     *
     * @return Map<String, Object> at the given index
     */
    public static Map<String, Object> getMapAt(final List<Object> list, int index)
            throws ParsingException {
        Preconditions.checkNotNull(list);
        Preconditions.checkArgument(0 <= index && index < list.size());

        final Object content = list.get(index);
        if (content instanceof Map<?, ?>) {
            return Casts.cast(content);
        }
        if (content != null) {
            throw new ParsingException();
        }
        return null;
    }

    static String[] splitPath(final String path) {
        // Splits on '/' with one optional leading slash, for example "/a/b" gives {"a","b"}. An
        // empty segment such as "a//b" throws, while a trailing slash as in "a/" gives {"a"}.
        Preconditions.checkNotEmpty(path);

        final List<String> elements = new ArrayList<String>();
        int from = 0;
        if (path.charAt(0) == '/') {
            from++;
        }
        while (from < path.length()) {
            final int index = path.indexOf('/', from);
            if (index == from) {
                throw new IllegalArgumentException();
            }
            // indexOf returns -1 when no further '/' follows, so the rest of the path becomes the
            // last element.
            if (index <= 0) {
                elements.add(path.substring(from));
                break;
            }
            elements.add(path.substring(from, index));
            from = index + 1;
        }
        final String[] array = new String[elements.size()];
        elements.toArray(array);
        return array;
    }

    public static <T> T getAtPath(final Object content, final String[] path) {
        return getAtPathIndex(content, path, 0);
    }

    public static <T> T getByKey(final Object content, final String key) {
        return getAtPath(content, splitPath(key));
    }

    public static <T> T getAtPathIndex(final Object content, final String[] path, int index) {
        Preconditions.checkNotNull(path);
        if (index < 0 || path.length <= index) {
            throw new IllegalArgumentException();
        }
        // A null at any depth makes the whole lookup return null instead of throwing.
        if (content == null) {
            return null;
        }
        try {
            // Casts.cast is expected to raise ClassCastException when an intermediate value is not
            // a map; that is reported as IllegalArgumentException.
            final Map<String, Object> map = Casts.cast(content);
            final Object next = map.get(path[index]);
            index++;
            if (index < path.length) {
                return getAtPathIndex(next, path, index);
            }
            return Casts.cast(next);
        } catch (final ClassCastException e) {
            throw new IllegalArgumentException();
        }
    }

    private static void setPathRecursive(final Object content, final String[] path, int index,
            final Object value) {
        if (!(content instanceof Map<?, ?>)) {
            throw new IllegalArgumentException();
        }
        final Map<String, Object> map = Casts.cast(content);
        final String key = path[index];
        // Missing intermediate maps are created on the way down, but an existing non-map value
        // throws, so nothing is overwritten except the final key.
        if (index < path.length - 1) {
            Object child = map.get(key);
            if (child == null) {
                child = new HashMap<String, Object>();
                map.put(key, child);
            } else if (!(child instanceof Map<?, ?>)) {
                throw new IllegalArgumentException();
            }
            setPathRecursive(child, path, index + 1, value);
        } else {
            map.put(key, value);
        }
    }

    public static void setByKey(final Object content, final String key, final Object value) {
        setPath(content, splitPath(key), value);
    }

    public static void setPath(final Object content, final String[] path, final Object value) {
        Preconditions.checkNotNull(path);
        setPathRecursive(content, path, 0, value);
    }

    @SafeVarargs
    public static <K, T> void copyKeysInto(final Map<K, T> original, final Map<K, T> dest,
            final K... keys) {
        Preconditions.checkNotNull(original);
        Preconditions.checkNotNull(dest);
        Preconditions.checkNotNull(keys);
        for (final K key : keys) {
            // A key absent from the original is still copied into dest, with a null value.
            dest.put(key, original.get(key));
        }
    }

    @SafeVarargs
    public static <K, T> Map<K, T> copyKeys(final Map<K, T> original, final K... keys) {
        final Map<K, T> dest = new HashMap<K, T>();
        copyKeysInto(original, dest, keys);
        return dest;
    }

    public static String toString(final Object content) throws IOException {
    	try {
    	    final ObjectMapper mapper = new ObjectMapper();
    	    return mapper.writeValueAsString(content);
    	} catch(JsonProcessingException e) {
            throw new IOException(e);
        }
    }
}
