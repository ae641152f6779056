package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for Firebase's DatabaseReference: a location in the in-memory database shared by the
 * process ({@link MemoryDatabase}). Writes, transactions and listeners act on that tree.
 */
public class DatabaseReference {

    /** Completion of a write. */
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    final List<String> mPath;

    DatabaseReference(List<String> path) {
        mPath = Collections.unmodifiableList(new ArrayList<>(path));
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** The last key of the path, null at the root. */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /** Reference to a child location (a path relative to this one). */
    public DatabaseReference child(String pathString) {
        List<String> path = new ArrayList<>(mPath);
        path.addAll(split(pathString));
        return new DatabaseReference(path);
    }

    /** Reference to a new child with a unique, time-ordered push id. */
    public DatabaseReference push() {
        return child(PushIds.next());
    }

    /** Writes a value at this location (null removes it). */
    public void setValue(Object value) {
        setValue(value, null);
    }

    /** Writes a value at this location and reports the completion. */
    public void setValue(final Object value, final CompletionListener listener) {
        final DatabaseReference self = new DatabaseReference(mPath);
        MemoryDatabase.INSTANCE.post(() -> {
            if (MemoryDatabase.INSTANCE.isWriteDenied(mPath, value)) {
                if (listener != null) {
                    listener.onComplete(new DatabaseError(DatabaseError.PERMISSION_DENIED, "Permission denied"), self);
                }
                return;
            }
            write(value);
            if (listener != null) {
                listener.onComplete(null, self);
            }
        });
    }

    void write(Object value) {
        if (mPath.isEmpty()) {
            MemoryDatabase.INSTANCE.setRootNow(value);
        } else {
            MemoryDatabase.INSTANCE.setNow(mPath, value);
        }
    }

    /** Removes the value at this location. */
    public void removeValue() {
        setValue(null, null);
    }

    /** Removes the value at this location and reports the completion. */
    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    /** Adds a listener for the value here: called now and on every change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        MemoryDatabase.INSTANCE.addValueListener(mPath, listener, false);
        return listener;
    }

    /** Reads the value here once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        MemoryDatabase.INSTANCE.addValueListener(mPath, listener, true);
    }

    /** Removes a value listener. */
    public void removeEventListener(ValueEventListener listener) {
        MemoryDatabase.INSTANCE.removeListener(mPath, listener);
    }

    /** Adds a listener for the children here: existing ones are reported as added at once. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        MemoryDatabase.INSTANCE.addChildListener(mPath, listener);
        return listener;
    }

    /** Removes a child listener. */
    public void removeEventListener(ChildEventListener listener) {
        MemoryDatabase.INSTANCE.removeListener(mPath, listener);
    }

    /** Operations to run at this location when the client disconnects. */
    public OnDisconnect onDisconnect() {
        return new OnDisconnect(mPath);
    }

    /** Runs a transaction on the value here: the handler sees the current data and may change it. */
    public void runTransaction(final Transaction.Handler handler) {
        final DatabaseReference self = new DatabaseReference(mPath);
        MemoryDatabase.INSTANCE.post(() -> {
            Object current = MemoryDatabase.copy(MemoryDatabase.INSTANCE.currentValue(mPath));
            MutableData data = new MutableData(current);
            Transaction.Result result;
            try {
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                handler.onComplete(new DatabaseError(DatabaseError.USER_CODE_EXCEPTION, "User code called from the Firebase Database runloop threw an exception:\n"
                        + e), false, null);
                return;
            }
            if (result != null && result.isSuccess()) {
                write(data.rootValue());
                handler.onComplete(null, true, new DataSnapshot(self, MemoryDatabase.INSTANCE.read(mPath)));
            } else {
                handler.onComplete(null, false, new DataSnapshot(self, current));
            }
        });
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).mPath.equals(mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }

    @Override
    public String toString() {
        return "memory://database/" + String.join("/", mPath);
    }
}
