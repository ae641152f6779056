package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the Firebase value conversion: turns values written by the app (maps, lists,
 * numbers, strings, booleans, enums, beans) into the JSON tree form, and tree values back into
 * the classes the app reads them as.
 */
final class Values {

    private Values() {
    }

    /** Converts a written value into tree form; empty maps and nulls become null. */
    static Object normalize(Object value) {
        if (value == null) {
            return null;
        } else if (value instanceof String || value instanceof Boolean || value instanceof Long) {
            return value;
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return (long) d;
            }
            return d;
        } else if (value instanceof Character) {
            return value.toString();
        } else if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        } else if (value instanceof Map) {
            TreeMap<String, Object> m = new TreeMap<>(KeyComparator.INSTANCE);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) {
                    m.put(String.valueOf(e.getKey()), v);
                }
            }
            return m.isEmpty() ? null : m;
        } else if (value instanceof Collection) {
            TreeMap<String, Object> m = new TreeMap<>(KeyComparator.INSTANCE);
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object v = normalize(item);
                if (v != null) {
                    m.put(String.valueOf(i), v);
                }
                i++;
            }
            return m.isEmpty() ? null : m;
        }
        return normalize(beanToMap(value));
    }

    /** Replaces {".sv": "timestamp"} placeholders with the current time. */
    @SuppressWarnings("unchecked")
    static Object resolveServerValues(Object value) {
        if (value instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) value;
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) {
                return System.currentTimeMillis();
            }
            for (Map.Entry<String, Object> e : m.entrySet()) {
                e.setValue(resolveServerValues(e.getValue()));
            }
        }
        return value;
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> m = new HashMap<>();
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isPublic(mod) && !Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                        && f.getAnnotation(Exclude.class) == null && !m.containsKey(f.getName())) {
                    try {
                        m.put(f.getName(), f.get(bean));
                    } catch (IllegalAccessException e) {
                        throw new DatabaseException("Cannot read field " + f.getName(), e);
                    }
                }
            }
        }
        for (Method method : bean.getClass().getMethods()) {
            if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                    || method.getDeclaringClass() == Object.class
                    || method.getAnnotation(Exclude.class) != null) {
                continue;
            }
            String name = method.getName();
            String prop = null;
            if (name.startsWith("get") && name.length() > 3) {
                prop = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                prop = name.substring(2);
            }
            if (prop != null) {
                prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
                try {
                    m.put(prop, method.invoke(bean));
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Cannot read property " + prop, e);
                }
            }
        }
        return m;
    }

    /** Converts a tree value into the given type, as DataSnapshot#getValue(Class) does. */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> raw = type instanceof Class ? (Class<?>) type
                : type instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) type).getRawType() : Object.class;
        if (raw == Object.class) {
            return (T) plain(value);
        } else if (raw == String.class) {
            if (value instanceof String) {
                return (T) value;
            }
        } else if (raw == Boolean.class || raw == boolean.class) {
            if (value instanceof Boolean) {
                return (T) value;
            }
        } else if (raw == Long.class || raw == long.class) {
            if (value instanceof Number) {
                return (T) Long.valueOf(((Number) value).longValue());
            }
        } else if (raw == Integer.class || raw == int.class) {
            if (value instanceof Number) {
                return (T) Integer.valueOf(((Number) value).intValue());
            }
        } else if (raw == Double.class || raw == double.class) {
            if (value instanceof Number) {
                return (T) Double.valueOf(((Number) value).doubleValue());
            }
        } else if (raw == Float.class || raw == float.class) {
            if (value instanceof Number) {
                return (T) Float.valueOf(((Number) value).floatValue());
            }
        } else if (raw.isEnum()) {
            if (value instanceof String) {
                for (Object constant : raw.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(value)) {
                        return (T) constant;
                    }
                }
            }
        } else if (Map.class.isAssignableFrom(raw)) {
            if (value instanceof Map) {
                Type valueType = type instanceof ParameterizedType
                        ? ((ParameterizedType) type).getActualTypeArguments()[1] : Object.class;
                Map<String, Object> m = new HashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    m.put((String) e.getKey(), convert(e.getValue(), valueType));
                }
                return (T) m;
            }
        } else if (List.class.isAssignableFrom(raw)) {
            if (value instanceof Map) {
                Type itemType = type instanceof ParameterizedType
                        ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
                List<Object> list = new ArrayList<>();
                for (Object item : ((Map<?, ?>) value).values()) {
                    list.add(convert(item, itemType));
                }
                return (T) list;
            }
        } else if (value instanceof Map) {
            return (T) mapToBean((Map<?, ?>) value, raw);
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + raw.getName());
    }

    /** Plain Java form of a tree value: HashMap nodes, leaves as stored. */
    static Object plain(Object value) {
        if (value instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                m.put((String) e.getKey(), plain(e.getValue()));
            }
            return m;
        }
        return value;
    }

    private static Object mapToBean(Map<?, ?> map, Class<?> type) {
        try {
            java.lang.reflect.Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object bean = ctor.newInstance();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                String prop = (String) e.getKey();
                Field field = findField(type, prop);
                if (field != null) {
                    field.setAccessible(true);
                    field.set(bean, convert(e.getValue(), field.getGenericType()));
                    continue;
                }
                String setter = "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterCount() == 1) {
                        m.invoke(bean, convert(e.getValue(), m.getGenericParameterTypes()[0]));
                        break;
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName() + " cannot be built from the data", e);
        }
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                if (!Modifier.isStatic(f.getModifiers())) {
                    return f;
                }
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }
}
