package com.google.firebase.database;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the Firebase Realtime Database backend: one in-memory JSON tree shared by every
 * {@link FirebaseDatabase} user in the process. All reads, writes, transactions and listener
 * callbacks run in order on one event thread, as the real client delivers them in order.
 */
final class MemoryDatabase {

    static final MemoryDatabase INSTANCE = new MemoryDatabase();

    private final ExecutorService mEvents = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "firebase-database-events");
        t.setDaemon(true);
        return t;
    });

    /** The tree: Map nodes (TreeMap in key order) and leaves (String, Long, Double, Boolean). */
    private TreeMap<String, Object> mRoot = new TreeMap<>(KeyComparator.INSTANCE);

    private final List<Registration> mRegistrations = new ArrayList<>();

    private MemoryDatabase() {
        TreeMap<String, Object> info = new TreeMap<>(KeyComparator.INSTANCE);
        info.put("connected", Boolean.TRUE);
        info.put("serverTimeOffset", 0L);
        mRoot.put(".info", info);
    }

    /** A value listener or a child listener bound to one path. */
    private static final class Registration {
        final List<String> path;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        final boolean once;

        Registration(List<String> path, ValueEventListener valueListener, ChildEventListener childListener, boolean once) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.once = once;
        }
    }

    void post(Runnable task) {
        mEvents.execute(task);
    }

    // ---- reads ----

    Object read(List<String> path) {
        return copy(get(mRoot, path));
    }

    private static Object get(Object node, List<String> path) {
        Object cur = node;
        for (String key : path) {
            if (!(cur instanceof Map)) {
                return null;
            }
            cur = ((Map<?, ?>) cur).get(key);
        }
        return cur;
    }

    // ---- writes (called on the event thread) ----

    /**
     * The backend's security rules the app relies on. To learn whether a room exists: a user's
     * {@code users/<uid>/temp_rooms/<room>} entry may only be written while
     * {@code rooms/<room>} exists beside {@code users}. To keep a group for its members:
     * {@code rooms/<room>} may only be removed by the signed-in user that is its {@code owner}.
     */
    boolean isWriteDenied(List<String> path, Object value) {
        if (value == null) {
            int r = path.size() - 2;
            Object room = get(mRoot, path);
            if (r < 0 || !"rooms".equals(path.get(r)) || path.contains("users") || !(room instanceof Map)) {
                return false;
            }
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            return user == null || !user.getUid().equals(((Map<?, ?>) room).get("owner"));
        }
        int i = path.indexOf("temp_rooms");
        if (i < 2 || path.size() != i + 2 || !"users".equals(path.get(i - 2))) {
            return false;
        }
        List<String> room = new ArrayList<>(path.subList(0, i - 2));
        room.add("rooms");
        room.add(path.get(i + 1));
        return get(mRoot, room) == null;
    }

    void setNow(List<String> path, Object value) {
        TreeMap<String, Object> before = copyRoot();
        mRoot = put(mRoot, path, 0, Values.resolveServerValues(Values.normalize(value)));
        dispatch(before);
    }

    Object currentValue(List<String> path) {
        return get(mRoot, path);
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> put(TreeMap<String, Object> node, List<String> path, int index,
            Object value) {
        TreeMap<String, Object> target = node == null ? new TreeMap<>(KeyComparator.INSTANCE) : node;
        String key = path.get(index);
        if (index == path.size() - 1) {
            if (value == null) {
                target.remove(key);
            } else {
                target.put(key, value);
            }
        } else {
            Object child = target.get(key);
            TreeMap<String, Object> childMap = child instanceof TreeMap ? (TreeMap<String, Object>) child : null;
            TreeMap<String, Object> updated = put(childMap, path, index + 1, value);
            if (updated.isEmpty()) {
                target.remove(key);
            } else {
                target.put(key, updated);
            }
        }
        return target;
    }

    void setRootNow(Object value) {
        TreeMap<String, Object> before = copyRoot();
        Object v = Values.resolveServerValues(Values.normalize(value));
        TreeMap<String, Object> root = new TreeMap<>(KeyComparator.INSTANCE);
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                root.put((String) e.getKey(), e.getValue());
            }
        }
        mRoot = root;
        dispatch(before);
    }

    private TreeMap<String, Object> copyRoot() {
        @SuppressWarnings("unchecked")
        TreeMap<String, Object> c = (TreeMap<String, Object>) copy(mRoot);
        return c;
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> c = new TreeMap<>(KeyComparator.INSTANCE);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                c.put((String) e.getKey(), copy(e.getValue()));
            }
            return c;
        }
        return value;
    }

    // ---- listeners ----

    void addValueListener(List<String> path, ValueEventListener listener, boolean once) {
        post(() -> {
            Registration reg = new Registration(path, listener, null, once);
            if (!once) {
                mRegistrations.add(reg);
            }
            listener.onDataChange(new DataSnapshot(new DatabaseReference(path), copy(get(mRoot, path))));
        });
    }

    void addChildListener(List<String> path, ChildEventListener listener) {
        post(() -> {
            mRegistrations.add(new Registration(path, null, listener, false));
            Object node = get(mRoot, path);
            if (node instanceof Map) {
                String prev = null;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                    String key = (String) e.getKey();
                    listener.onChildAdded(childSnapshot(path, key, e.getValue()), prev);
                    prev = key;
                }
            }
        });
    }

    void removeListener(List<String> path, Object listener) {
        post(() -> {
            for (Iterator<Registration> it = mRegistrations.iterator(); it.hasNext();) {
                Registration reg = it.next();
                if (reg.path.equals(path) && (reg.valueListener == listener || reg.childListener == listener)) {
                    it.remove();
                }
            }
        });
    }

    private static DataSnapshot childSnapshot(List<String> path, String key, Object value) {
        List<String> childPath = new ArrayList<>(path);
        childPath.add(key);
        return new DataSnapshot(new DatabaseReference(childPath), copy(value));
    }

    private void dispatch(TreeMap<String, Object> before) {
        for (Registration reg : new ArrayList<>(mRegistrations)) {
            Object oldValue = get(before, reg.path);
            Object newValue = get(mRoot, reg.path);
            if (Objects.equals(oldValue, newValue)) {
                continue;
            }
            if (reg.valueListener != null) {
                reg.valueListener.onDataChange(new DataSnapshot(new DatabaseReference(reg.path), copy(newValue)));
            } else {
                dispatchChildren(reg, oldValue, newValue);
            }
        }
    }

    private static void dispatchChildren(Registration reg, Object oldValue, Object newValue) {
        Map<?, ?> oldMap = oldValue instanceof Map ? (Map<?, ?>) oldValue : new HashMap<>();
        Map<?, ?> newMap = newValue instanceof Map ? (Map<?, ?>) newValue : new HashMap<>();
        for (Map.Entry<?, ?> e : oldMap.entrySet()) {
            if (!newMap.containsKey(e.getKey())) {
                reg.childListener.onChildRemoved(childSnapshot(reg.path, (String) e.getKey(), e.getValue()));
            }
        }
        String prev = null;
        for (Map.Entry<?, ?> e : newMap.entrySet()) {
            String key = (String) e.getKey();
            if (!oldMap.containsKey(key)) {
                reg.childListener.onChildAdded(childSnapshot(reg.path, key, e.getValue()), prev);
            } else if (!Objects.equals(oldMap.get(key), e.getValue())) {
                reg.childListener.onChildChanged(childSnapshot(reg.path, key, e.getValue()), prev);
            }
            prev = key;
        }
    }
}
