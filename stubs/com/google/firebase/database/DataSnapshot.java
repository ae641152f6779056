package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Firebase's DataSnapshot: an immutable copy of the data at one location of the
 * in-memory database.
 */
public class DataSnapshot {

    final DatabaseReference mRef;
    final Object mValue;

    DataSnapshot(DatabaseReference ref, Object value) {
        mRef = ref;
        mValue = value;
    }

    /** The key of this location. */
    public String getKey() {
        return mRef.getKey();
    }

    /** The reference this snapshot was read from. */
    public DatabaseReference getRef() {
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

    /** The data converted to the generic type the indicator names. */
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        return Values.convert(mValue, typeIndicator.type());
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

    /** Number of direct children. */
    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
