/*
 * Holds the two timestamps shared by timed events and carries them through Android parcels, JSON
 * objects, Java serialization and cloning. Each constructor fills both final fields from one
 * source. The parcel and JSON forms use a fixed order and fixed keys, and subclasses read and
 * write their own data after this base part. Equality, hashing and both comparators look only at
 * these two times.
 */
package com.velnenor.aa.s3lib.i;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.aa.s3lib.JsonCompatible;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class of immutable events carrying a wall-clock time and an elapsed-realtime timestamp.
 */
@Immutable
public abstract class TimedEvent implements Parcelable, JsonCompatible, Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Orders events by their wall-clock time.
     */
    public static final Comparator<TimedEvent> compareByWall = new Comparator<TimedEvent>() {
        @Override
        public int compare(TimedEvent lhs, TimedEvent rhs) {
            // Long.compare avoids the overflow that subtracting two large times and casting to int
            // could cause, and equal times give 0.
            return Long.compare(lhs.tmWall, rhs.tmWall);
        }
    };

    /**
     * Orders events by their elapsed-realtime timestamp.
     */
    public static final Comparator<TimedEvent> compareByElapsed = new Comparator<TimedEvent>() {
        @Override
        public int compare(TimedEvent lhs, TimedEvent rhs) {
            // The two comparators read different fields, so they need not agree on the order of
            // the same events.
            return Long.compare(lhs.tmElapsedNanos, rhs.tmElapsedNanos);
        }
    };

    private final long tmWall;

    /**
     * Elapsed time in nanoseconds; getElapsedRealtime divides it down to milliseconds.
     */
    private final long tmElapsedNanos;


    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    /**
     * Used by subclasses creating a new event; neither value is checked.
     */
    protected TimedEvent(long tmWall, long tmElapsedNanos) {
        this.tmWall = tmWall;
        this.tmElapsedNanos = tmElapsedNanos;
    }

    /**
     * Called from the "CREATOR"
     */
    protected TimedEvent(Parcel parcel) {
        // Reads wall time then elapsed time, the order writeToParcel writes them; a subclass must
        // call this before reading its own fields.
        tmWall = parcel.readLong();
        tmElapsedNanos = parcel.readLong();
    }

    protected TimedEvent(TimedEvent other) {
        // Copies only the two primitive times; any subclass state is left to the subclass
        // constructor.
        tmWall = other.tmWall;
        tmElapsedNanos = other.tmElapsedNanos;
    }

    protected TimedEvent(JSONObject json) throws JSONException {
        // Both keys are required: getLong throws JSONException if either is missing or not a
        // number. These are the keys toJson writes.
        tmWall = json.getLong("tmWall");
        tmElapsedNanos = json.getLong("tmElapsedNanos");
    }

    @Override
    public TimedEvent clone() {
        try {
            // The class implements Cloneable, so Object.clone does not throw here. The copy is
            // shallow, so any reference fields of a subclass are shared with the original.
            return (TimedEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Compares only the two timestamps, so events of different subclasses with equal times are
     * equal here. hashCode uses the same two timestamps to match.
     */
    @Override
    public boolean equals(Object other) {
        if(other == null) {
            return false;
        }

        if(!(other instanceof TimedEvent)) {
            return false;
        }

        // Any subclass instance passes the type check, so a subclass with extra state must compare
        // that itself after calling this.
        TimedEvent obj = (TimedEvent) other;

        if(tmWall != obj.tmWall) {
            return false;
        }

        if(tmElapsedNanos != obj.tmElapsedNanos) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit time into 32 bits by XOR of its high and low halves; for example a
        // time of 0x100000001 gives 1 ^ 1 = 0. The second time is then mixed in with the factor
        // 31.
        int result = (int) (tmWall ^ (tmWall >>> 32));
        result = 31 * result + (int) (tmElapsedNanos ^ (tmElapsedNanos >>> 32));
        return result;
    }

    /**
     * Elapsed realtime in milliseconds, see {@link #getElapsedRealtimeNanos()}.
     */
    public long getElapsedRealtime() {
        // Integer division truncates toward zero: 1,999,999 ns gives 1 ms.
        return tmElapsedNanos / 1000000L;
    }

    public long getElapsedRealtimeNanos() {
        return tmElapsedNanos;
    }

    /**
     * see {@link System#currentTimeMillis}
     */
    public long getTime() {
        return tmWall;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            // These keys are the ones the JSON constructor reads; subclasses add their own fields
            // to this same object.
            json.put("tmWall", tmWall);
            json.put("tmElapsedNanos", tmElapsedNanos);
            return json;
        } catch (JSONException ex) {
            // The checked JSONException is converted so that callers of toJson need not handle it.
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public String toString() {
        // toJson is dispatched on the runtime type, so a subclass's own fields appear in its
        // string.
        return this.toJson().toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Order must match the Parcel constructor.
        parcel.writeLong(tmWall);
        parcel.writeLong(tmElapsedNanos);
    }

}
