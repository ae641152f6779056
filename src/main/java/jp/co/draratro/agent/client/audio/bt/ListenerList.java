package jp.co.draratro.agent.client.audio.bt;

import java.util.ArrayList;
import java.util.List;

/**
 * Synchronized list of listeners.
 *
 * @param <T> Listener.
 */
public final class ListenerList<T extends Listener> extends ArrayList<T> {
    /**
     * Take snapshot of listener types to prevent failure when iterate through listener collection.
     *
     * @return List contains listener snapshot.
     */
    public synchronized List<T> snapshot() {
        // The copy lets listeners add or remove themselves while a notification loops over it,
        // without ConcurrentModificationException.
        List<T> clone = new ArrayList<>();
        for (T element : this) {
            clone.add(element);
        }
        return clone;
    }

    /**
     * Add listener into collection.
     *
     * @param listener Listener.
     * @return {@code true} if collection is changed, otherwise {@code false}.
     */
    public synchronized boolean addListener(T listener) {
        // Duplicates are kept, so a listener added twice is notified twice; remove drops one copy.
        return super.add(listener);
    }

    @Override
    public boolean add(T o) {
        return addListener(o);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    @Override
    public synchronized boolean remove(Object o) {
        return super.remove(o);
    }
}
