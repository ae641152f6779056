package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for Firebase's DatabaseReference: a location in the in-memory database shared by the
 * process ({@link MemoryDatabase}). Writes, transactions and listeners act on that tree; each
 * method has the name the app calls it by, long or shrunk ({@code ca} child, {@code FU} push,
 * {@code a}/{@code b}/{@code c} listener and write calls, {@code FW} onDisconnect).
 */
public class DatabaseReference {

    /** Completion of a write, under the long name. */
    public interface CompletionListener extends d.a {
        void onComplete(DatabaseError error, DatabaseReference ref);

        @Override
        default void a(c error, d ref) {
            onComplete(error, ref);
        }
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
    public d child(String pathString) {
        List<String> path = new ArrayList<>(mPath);
        path.addAll(split(pathString));
        return new d(path);
    }

    /** Shrunk name of {@link #child(String)}. */
    public d ca(String pathString) {
        return child(pathString);
    }

    /** Reference to a new child with a unique, time-ordered push id. */
    public d push() {
        return child(PushIds.next());
    }

    /** Shrunk name of {@link #push()}. */
    public d FU() {
        return push();
    }

    /** Writes a value at this location (null removes it). */
    public void setValue(Object value) {
        setValue(value, null);
    }

    /** Writes a value at this location and reports the completion. */
    public void setValue(final Object value, final d.a listener) {
        final d self = new d(mPath);
        MemoryDatabase.INSTANCE.post(() -> {
            if (MemoryDatabase.INSTANCE.isWriteDenied(mPath, value)) {
                if (listener != null) {
                    listener.a(new c(c.PERMISSION_DENIED, "Permission denied"), self);
                }
                return;
            }
            write(value);
            if (listener != null) {
                listener.a(null, self);
            }
        });
    }

    /** Shrunk name of {@link #setValue(Object, d.a)}. */
    public void a(Object value, d.a listener) {
        setValue(value, listener);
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

    /** Shrunk name of {@link #removeValue()}. */
    public void FV() {
        removeValue();
    }

    /** Removes the value at this location and reports the completion. */
    public void removeValue(d.a listener) {
        setValue(null, listener);
    }

    /** Shrunk name of {@link #removeValue(d.a)}. */
    public void b(d.a listener) {
        removeValue(listener);
    }

    /** Adds a listener for the value here: called now and on every change. */
    public q a(q listener) {
        MemoryDatabase.INSTANCE.addValueListener(mPath, listener, false);
        return listener;
    }

    /** Reads the value here once. */
    public void b(q listener) {
        MemoryDatabase.INSTANCE.addValueListener(mPath, listener, true);
    }

    /** Removes a value listener. */
    public void c(q listener) {
        MemoryDatabase.INSTANCE.removeListener(mPath, listener);
    }

    /** Adds a listener for the children here: existing ones are reported as added at once. */
    public a a(a listener) {
        MemoryDatabase.INSTANCE.addChildListener(mPath, listener);
        return listener;
    }

    /** Removes a child listener. */
    public void b(a listener) {
        MemoryDatabase.INSTANCE.removeListener(mPath, listener);
    }

    /** Operations to run at this location when the client disconnects. */
    public k onDisconnect() {
        return new k(mPath);
    }

    /** Shrunk name of {@link #onDisconnect()}. */
    public k FW() {
        return onDisconnect();
    }

    /** Runs a transaction on the value here: the handler sees the current data and may change it. */
    public void a(final p.a handler) {
        final d self = new d(mPath);
        MemoryDatabase.INSTANCE.post(() -> {
            Object current = MemoryDatabase.copy(MemoryDatabase.INSTANCE.currentValue(mPath));
            j data = new j(current);
            p.b result;
            try {
                result = handler.b(data);
            } catch (RuntimeException e) {
                handler.a(new c(c.USER_CODE_EXCEPTION, "User code called from the Firebase Database runloop threw an exception:\n"
                        + e), false, null);
                return;
            }
            if (result != null && result.isSuccess()) {
                write(data.rootValue());
                handler.a(null, true, new DataSnapshot(self, MemoryDatabase.INSTANCE.read(mPath)));
            } else {
                handler.a(null, false, new DataSnapshot(self, current));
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
