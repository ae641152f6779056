package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Firebase's DataSnapshot under its shrunk name {@code b}: an immutable copy of the
 * data at one location of the in-memory database, with the long and shrunk accessors the app
 * calls ({@code bY} child, {@code G} typed value, {@code FS} children, {@code FQ} child count).
 */
public abstract class b {

    final d mRef;
    final Object mValue;

    b(d ref, Object value) {
        mRef = ref;
        mValue = value;
    }

    /** The key of this location. */
    public String getKey() {
        return mRef.getKey();
    }

    /** The reference this snapshot was read from. */
    public d getRef() {
        return mRef;
    }

    /** The data as plain Java objects (Map, String, Long, Double, Boolean) or null. */
    public Object getValue() {
        return Values.plain(mValue);
    }

    /** The data converted to the given class. */
    public <T> T getValue(Class<T> valueType) {
        return Values.convert(mValue, valueType);
    }

    /** Shrunk name of {@link #getValue(Class)}. */
    public <T> T G(Class<T> valueType) {
        return getValue(valueType);
    }

    /** The data converted to the generic type the indicator names. */
    public <T> T getValue(g<T> typeIndicator) {
        return Values.convert(mValue, typeIndicator.type());
    }

    /** Shrunk name of {@link #getValue(g)}. */
    public <T> T a(g<T> typeIndicator) {
        return getValue(typeIndicator);
    }

    /** True when there is data here. */
    public boolean exists() {
        return mValue != null;
    }

    /** True when this location has children. */
    public boolean hasChildren() {
        return mValue instanceof Map && !((Map<?, ?>) mValue).isEmpty();
    }

    /** True when the given child has data. */
    public boolean hasChild(String path) {
        return child(path).exists();
    }

    /** Snapshot of a child location (a relative path). */
    public DataSnapshot child(String path) {
        Object cur = mValue;
        for (String key : DatabaseReference.split(path)) {
            cur = cur instanceof Map ? ((Map<?, ?>) cur).get(key) : null;
        }
        return new DataSnapshot(mRef.child(path), cur);
    }

    /** Shrunk name of {@link #child(String)}. */
    public DataSnapshot bY(String path) {
        return child(path);
    }

    /** The direct children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) mValue).entrySet()) {
                children.add(new DataSnapshot(mRef.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    /** Shrunk name of {@link #getChildren()}. */
    public Iterable<DataSnapshot> FS() {
        return getChildren();
    }

    /** Number of direct children. */
    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }

    /** Shrunk name of {@link #getChildrenCount()}. */
    public long FQ() {
        return getChildrenCount();
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
