package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for Firebase's MutableData: the data a transaction handler reads and changes; children
 * write into the same tree.
 */
public class MutableData {

    private final Object[] mRoot;
    private final List<String> mPath;

    MutableData(Object value) {
        this(new Object[] {value}, new ArrayList<>());
    }

    private MutableData(Object[] root, List<String> path) {
        mRoot = root;
        mPath = path;
    }

    Object rootValue() {
        return mRoot[0];
    }

    private Object current() {
        Object cur = mRoot[0];
        for (String key : mPath) {
            cur = cur instanceof Map ? ((Map<?, ?>) cur).get(key) : null;
        }
        return cur;
    }

    /** The data here as plain Java objects. */
    public Object getValue() {
        return Values.plain(current());
    }

    /** The data here converted to the given class. */
    public <T> T getValue(Class<T> valueType) {
        return Values.convert(current(), valueType);
    }

    /** The data here converted to the generic type the indicator names. */
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return Values.convert(current(), typeIndicator.type());
    }

    /** Replaces the data here (null removes it). */
    @SuppressWarnings("unchecked")
    public void setValue(Object value) {
        Object normalized = Values.normalize(value);
        if (mPath.isEmpty()) {
            mRoot[0] = normalized;
            return;
        }
        if (!(mRoot[0] instanceof Map)) {
            mRoot[0] = new TreeMap<String, Object>(KeyComparator.INSTANCE);
        }
        Map<String, Object> node = (Map<String, Object>) mRoot[0];
        for (int i = 0; i < mPath.size() - 1; i++) {
            Object next = node.get(mPath.get(i));
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>(KeyComparator.INSTANCE);
                node.put(mPath.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        String key = mPath.get(mPath.size() - 1);
        if (normalized == null) {
            node.remove(key);
        } else {
            node.put(key, normalized);
        }
    }

    /** Mutable data of a child location. */
    public MutableData child(String path) {
        List<String> childPath = new ArrayList<>(mPath);
        childPath.addAll(DatabaseReference.split(path));
        return new MutableData(mRoot, childPath);
    }

    /** Number of direct children. */
    public long getChildrenCount() {
        Object cur = current();
        return cur instanceof Map ? ((Map<?, ?>) cur).size() : 0;
    }

    /** The key of this location, null at the transaction's own location. */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    @Override
    public String toString() {
        return "MutableData { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
