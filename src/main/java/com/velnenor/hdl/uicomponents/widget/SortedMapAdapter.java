/*
 * Presents a keyed set of values as RecyclerView rows and also serves as a Map. Each value is kept
 * twice: in a HashMap for key lookup and in a SortedList that decides row order and sends row
 * notifications. Wrapper is the SortedList callback. It takes ordering and equality from the
 * Callback given to setCallback, and it forwards each change to that Callback, then to this
 * adapter's notify methods, then to the registered Listeners. Every map mutation (put, remove,
 * clear, putAll, syncTo) updates both stores. Map reads go to the HashMap and return unmodifiable
 * views, while get(int) and indexOf read the sorted list.
 */
package com.velnenor.hdl.uicomponents.widget;

import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.util.SortedListAdapterCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class SortedMapAdapter<K, V, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Map<K, V> {

    /**
     * SortedList callback whose change handlers run in a fixed order: the Callback hook first,
     * then super (which notifies the wrapped adapter), then each Listener in registration order.
     */
    private static class Wrapper<I> extends SortedListAdapterCallback<I> {

        /**
         * Null until setCallback is called; every method checks for null, so with no callback all
         * items compare equal and no two items are ever the same.
         */
        private Callback<? super I> mCallback;
        /**
         * Listeners notified after the adapter; addListener keeps this list free of entries that
         * are equal to one already present.
         */
        private List<Listener> mListeners = new ArrayList<>();

        Wrapper(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        void addListener(Listener listener) {
            Objects.requireNonNull(listener);
            // Skipping a listener that is already present means one registered twice is still
            // notified only once per change.
            if (!hasListener(listener)) {
                mListeners.add(listener);
            }
        }

        @Override
        public boolean areContentsTheSame(I item1, I item2) {
            // With no callback this returns false, so SortedList treats the contents as changed.
            return mCallback != null && mCallback.areContentsTheSame(item1, item2);
        }

        @Override
        public boolean areItemsTheSame(I item1, I item2) {
            return mCallback != null && mCallback.areItemsTheSame(item1, item2);
        }

        @Override
        public int compare(I item1, I item2) {
            // Returning 0 with no callback makes every pair compare equal, so no ordering is
            // applied.
            return mCallback == null ? 0 : mCallback.compare(item1, item2);
        }

        boolean hasListener(Listener listener) {
            Objects.requireNonNull(listener);
            return mListeners.contains(listener);
        }

        @Override
        public void onChanged(int position, int count) {
            if (mCallback != null) {
                mCallback.onChange(position, count);
            }
            // super sends the matching range notification to the adapter given to the constructor,
            // which keeps the RecyclerView in step with the list.
            super.onChanged(position, count);
            for (Listener accesser : mListeners) {
                accesser.onChanged(position, count);
            }
        }

        @Override
        public void onInserted(int position, int count) {
            if (mCallback != null) {
                mCallback.onInsert(position, count);
            }
            super.onInserted(position, count);
            for (Listener listener : mListeners) {
                listener.onInserted(position, count);
            }
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            if (mCallback != null) {
                mCallback.onMove(fromPosition, toPosition);
            }
            super.onMoved(fromPosition, toPosition);
            for (Listener listener : mListeners) {
                listener.onMoved(fromPosition, toPosition);
            }
        }

        @Override
        public void onRemoved(int position, int count) {
            if (mCallback != null) {
                mCallback.onRemove(position, count);
            }
            super.onRemoved(position, count);
            for (Listener listener : mListeners) {
                listener.onRemoved(position, count);
            }
        }

        void removeListener(Listener listener) {
            Objects.requireNonNull(listener);
            mListeners.remove(listener);
        }

        public void setCallback(Callback<? super I> callback) {
            mCallback = callback;
        }
    }

    /**
     * Orders map entries by value only and ignores keys; with a null comparator every entry
     * compares equal, and because Collections.sort is stable the entries keep their entry-set
     * iteration order.
     */
    private static class EntryComparator<K, V> implements Comparator<Entry<? extends K, ? extends V>> {

        private Comparator<? super V> mComparator;

        EntryComparator(Comparator<? super V> comparator) {
            mComparator = comparator;
        }

        @Override
        public int compare(Entry<? extends K, ? extends V> o1, Entry<? extends K, ? extends V> o2) {
            return mComparator == null ? 0 : mComparator.compare(o1.getValue(), o2.getValue());
        }
    }

    public interface Callback<I> {
        boolean areContentsTheSame(I oldItem, I newItem);
        boolean areItemsTheSame(I item1, I item2);
        int compare(I item1, I item2);
        void onChange(int start, int count);
        void onInsert(int position, int count);
        void onMove(int fromPosition, int toPosition);
        void onRemove(int position, int count);
    }

    public interface Listener {
        void onChanged(int start, int count);
        void onInserted(int position, int count);
        void onMoved(int fromPosition, int toPosition);
        void onRemoved(int position, int count);
    }

    /**
     * Routes SortedList changes to the Callback, the adapter and the Listeners.
     */
    private final Wrapper<V> mWrapper;
    /**
     * Holds the same values as mMap in row order; getItemCount, get(int) and indexOf read it.
     */
    private final SortedList<V> mList;
    /**
     * Key-to-value store that the Map methods use.
     */
    private final Map<K, V> mMap;

    /**
     * The value class is passed to SortedList, which needs it to build its backing array.
     */
    public SortedMapAdapter(Class<V> klass) {
        Objects.requireNonNull(klass);
        // Wrapper receives this adapter so changes in mList become RecyclerView notifications.
        mWrapper = new Wrapper<>(this);
        mList = new SortedList<>(klass, mWrapper);
        mMap = new HashMap<>();
    }

    /**
     * Sorts entries with the Callback's compare, read at comparison time, so putAll inserts values
     * in row order; with no callback the order is left as it is.
     */
    private List<? extends Entry<? extends K, ? extends V>> entryList(Map<? extends K, ? extends V> map) {
        return entryList(map, new Comparator<V>() {
            @Override
            public int compare(V object1, V object2) {
                return mWrapper.mCallback == null ? 0 : mWrapper.mCallback.compare(object1, object2);
            }
        });
    }

    /**
     * Copies the entry set into a new list, so sorting never reorders or changes the source map.
     */
    private static <K, V> List<Entry<K, V>> entryList(Map<K, V> map, Comparator<? super V> comparator) {
        List<Entry<K, V>> entryList = new ArrayList<>(map.entrySet());
        Collections.sort(entryList, new EntryComparator<>(comparator));
        return entryList;
    }

    public void addListener(Listener listener) {
        mWrapper.addListener(listener);
    }

    @Override
    public void clear() {
        // Clearing the list first sends the removal notification to the adapter and listeners
        // before the map is emptied.
        mList.clear();
        mMap.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return mMap.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return mMap.containsValue(value);
    }

    /**
     * Unmodifiable so callers can't change mMap without the same change reaching mList.
     */
    @Override
    public Set<Entry<K, V>> entrySet() {
        return Collections.unmodifiableSet(mMap.entrySet());
    }

    /**
     * Looks up by row position. Java overload resolution sends an int argument here, while a boxed
     * Integer goes to get(Object) as a key.
     */
    public V get(int position) {
        return mList.get(position);
    }

    @Override
    public V get(Object key) {
        return mMap.get(key);
    }

    @Override
    public int getItemCount() {
        // The item count comes from the sorted list, so it always matches the rows it holds.
        return mList.size();
    }

    public boolean hasListener(Listener listener) {
        return mWrapper.hasListener(listener);
    }

    /**
     * SortedList finds the value with compare and areItemsTheSame and returns
     * SortedList.INVALID_POSITION (-1) when it is absent.
     */
    public int indexOf(V value) {
        return mList.indexOf(value);
    }

    @Override
    public boolean isEmpty() {
        return mMap.isEmpty();
    }

    @Override
    public Set<K> keySet() {
        return Collections.unmodifiableSet(mMap.keySet());
    }

    @Override
    public V put(K key, V value) {
        // HashMap.put returns null for a new key, and that case adds a row. A different instance
        // replaces the old row in place, and SortedList moves the row if its sort position
        // changed. Re-putting the same instance leaves the list untouched.
        V oldValue = mMap.put(key, value);
        if (oldValue == null) {
            mList.add(value);
        } else if (oldValue != value) {
            // The check is by identity: an equal but distinct object still updates the row, while
            // an instance changed in place and put again does not.
            mList.updateItemAt(mList.indexOf(oldValue), value);
        }
        return oldValue;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Batched between beginBatchedUpdates and endBatchedUpdates so adapter updates come out
        // together; finally ends the batch even if a put throws.
        mList.beginBatchedUpdates();
        try {
            for (Entry<? extends K, ? extends V> entry : entryList(map)) {
                put(entry.getKey(), entry.getValue());
            }
        } finally {
            mList.endBatchedUpdates();
        }
    }

    @Override
    public V remove(Object object) {
        // The key is removed from the map first, and the returned value is then found in the list
        // by compare and areItemsTheSame.
        V oldValue = mMap.remove(object);
        if (oldValue != null) {
            mList.remove(oldValue);
        }
        return oldValue;
    }

    public void removeListener(Listener listener) {
        mWrapper.removeListener(listener);
    }

    public void setCallback(Callback<? super V> callback) {
        mWrapper.setCallback(callback);
    }

    @Override
    public int size() {
        return mMap.size();
    }

    /**
     * Makes the contents match the given map. An empty adapter just copies it, and an empty target
     * clears everything. Otherwise both are merged, with target values winning, and each merged
     * entry is put or removed. For example, current {a,b} and target {b,c} remove a, update b to
     * the target's value and add c, all in one batch.
     */
    public void syncTo(Map<? extends K, ? extends V> map) {
        if (isEmpty()) {
            putAll(map);
        } else if (map.isEmpty()) {
            clear();
        } else {
            Map<K, V> combinedMap = new HashMap<>(mMap);
            combinedMap.putAll(map);
            mList.beginBatchedUpdates();
            try {
                for (Entry<? extends K, ? extends V> entry : entryList(combinedMap)) {
                    // Membership in the target alone decides whether the entry is kept (put with
                    // the target's value) or dropped.
                    if (map.containsKey(entry.getKey())) {
                        put(entry.getKey(), entry.getValue());
                    } else {
                        remove(entry.getKey());
                    }
                }
            } finally {
                mList.endBatchedUpdates();
            }
        }
    }

    @Override
    public Collection<V> values() {
        return Collections.unmodifiableCollection(mMap.values());
    }
}
