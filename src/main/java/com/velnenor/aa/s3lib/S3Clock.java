package com.velnenor.aa.s3lib;

import android.os.SystemClock;

import org.json.JSONObject;

/**
 * Clock stub class to control several system time parameters for debugging purpose.
 * <p>
 * Parameters are: System.currentTimeMillis, SystemClock.elapsedRealtimeNanos, SystemClock.uptimeMillis.
 */
public abstract class S3Clock {
    /**
     * These methods must return system time or replacement time.
     */
    private interface Implemetation {
        /**
         * Must return current system time.
         */
        long currentTimeMillis();
        /**
         * Must return current elapsed time.
         */
        long elapsedRealtimeNanos();
        /**
         * Return the elapsed time at which the system time last changed.
         */
        long lastTimeChanged();
        /**
         * Must return current uptime.
         */
        long uptimeMillis();
    }

    /**
     * Delegates to the real clocks, tracking only when the wall time last changed.
     */
    private static class ActualClock implements Implemetation {
        private long lastTimeChanged = 0;

        @Override
        public long currentTimeMillis() {
            return System.currentTimeMillis();
        }

        @Override
        public long elapsedRealtimeNanos() {
            return SystemClock.elapsedRealtimeNanos();
        }

        @Override
        public long lastTimeChanged() {
            return lastTimeChanged;
        }

        @Override
        public long uptimeMillis() {
            return SystemClock.uptimeMillis();
        }
    }

    /**
     * All values are fixed until updateDebugClock sets them. They start at 0.
     */
    private static class DebugClock implements Implemetation {
        private long lastTimeChanged = 0;
        private long tmElapsedNanos = 0;
        private long tmUptime = 0;
        private long tmWall = 0;

        @Override
        public long currentTimeMillis() {
            return tmWall;
        }

        @Override
        public long elapsedRealtimeNanos() {
            return tmElapsedNanos;
        }

        @Override
        public long lastTimeChanged() {
            return lastTimeChanged;
        }

        @Override
        public long uptimeMillis() {
            return tmUptime;
        }
    }

    private static Implemetation implementation = new ActualClock();

    /**
     * Returns the replacement or real current time.
     * @return
     *     the replacement or actual current time.
     */
    public static long currentTimeMillis() {
        return implementation.currentTimeMillis();
    }

    /**
     * Returns the replacement or real elapsed time.
     * @return
     *     the replacement or actual elapsed time.
     */
    public static long elapsedRealtime() {
        // Nanoseconds to milliseconds, for example 5,000,000,000 ns becomes 5,000 ms.
        return elapsedRealtimeNanos() / 1000000L;
    }

    /**
     * Returns the replacement or real elapsed time.
     * @return
     *     the replacement or actual elapsed time.
     */
    public static long elapsedRealtimeNanos() {
        return implementation.elapsedRealtimeNanos();
    }

    /**
     * Enables debug clock.
     */
    static void enableDebugClock() {
        implementation = new DebugClock();
    }

    /**
     * Returns the elapsed time at which the system time last changed.
     * @return
     *     elapsed time of the last system time change.
     */
    public static long lastTimeChanged() {
        return implementation.lastTimeChanged();
    }

    /**
     * This function should be called when system time changed.
     */
    static void onTimeChanged() {
        // The elapsed time is read from the current implementation, so under the debug clock it
        // records the set debug time.
        if (implementation instanceof ActualClock) {
            ((ActualClock)implementation).lastTimeChanged = elapsedRealtime();
        } else if (implementation instanceof DebugClock) {
            ((DebugClock)implementation).lastTimeChanged = elapsedRealtime();
        }
    }

    /**
     * Return the clock to actual mode (returns actual time).
     */
    static void reset() {
        implementation = new ActualClock();
    }

    /**
     * Restore internal state from json object.
     */
    static void restore(JSONObject json) {
        try {
            // A missing "mode" throws. An unknown mode falls back to the actual clock.
            String mode = json.getString("mode");
            switch (mode) {
            case "actual":
                // reset replaces the implementation first, so the cast that follows is safe to
                // apply.
                reset();
                ((ActualClock)implementation).lastTimeChanged = json.optLong("lastTimeChanged", 0);
                break;
            case "debug":
                enableDebugClock();
                ((DebugClock)implementation).tmWall = json.getLong("tmWall");
                ((DebugClock)implementation).tmElapsedNanos = json.getLong("tmElapsedNanos");
                ((DebugClock)implementation).tmUptime = json.getLong("tmUptime");
                ((DebugClock)implementation).lastTimeChanged = json.optLong("lastTimeChanged", 0);
                break;
            default:
                reset();
                break;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Save internal state in json object.
     */
    static JSONObject save() {
        try {
            JSONObject json = new JSONObject();
            if (implementation instanceof ActualClock) {
                json.put("mode", "actual");
                json.put("lastTimeChanged", ((ActualClock)implementation).lastTimeChanged);
            } else if (implementation instanceof DebugClock) {
                json.put("mode", "debug");
                json.put("tmWall", ((DebugClock)implementation).tmWall);
                json.put("tmElapsedNanos", ((DebugClock)implementation).tmElapsedNanos);
                json.put("tmUptime", ((DebugClock)implementation).tmUptime);
                json.put("lastTimeChanged", ((DebugClock)implementation).lastTimeChanged);
            }
            return json;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Change debug clock parameters.
     */
    static void updateDebugClock(long tmWall, long tmElapsedNanos, long tmUptime) {
        // Only valid in debug mode. Otherwise it throws IllegalStateException.
        if (implementation instanceof DebugClock) {
            ((DebugClock)implementation).tmWall = tmWall;
            ((DebugClock)implementation).tmElapsedNanos = tmElapsedNanos;
            ((DebugClock)implementation).tmUptime = tmUptime;
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Returns the replacement or real uptime.
     * @return
     *     the replacement or actual uptime.
     */
    public static long uptimeMillis() {
        return implementation.uptimeMillis();
    }
}
