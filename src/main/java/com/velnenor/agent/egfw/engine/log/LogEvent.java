package com.velnenor.agent.egfw.engine.log;

import java.io.Serializable;
import java.util.Date;
import java.util.EventObject;

/**
 * This class represents log information.
 */
public class LogEvent extends EventObject {

    /** Which caller logs the message. */
    private Log.CallerInfo caller;
    private Log.Level level;
    private Serializable message;

    private String mCategory;

    private transient Thread mThread;

    private long mTimestamp;

    /**
     * Constructs a new log event.
     * @param caller The caller.
     * @param level The log level.
     * @param message The message.
     */
    LogEvent(Log.CallerInfo caller, Log.Level level, String category, Object message) {
        this(caller, level, category, message, null);
    }

    /**
     * Constructs a new log event.
     * @param caller The caller.
     * @param level The log level.
     * @param message The message.
     */
    LogEvent(Log.CallerInfo caller, Log.Level level, String category, Object message,
            Thread thread) {
        // The event source is always the Log class, not the caller.
        super(Log.class);
        // Level is required; caller, category and message may be null.
        if (level == null) {
            throw new IllegalArgumentException();
        }
        mTimestamp = System.currentTimeMillis();
        this.caller = caller;
        this.level = level;
        mCategory = category;
        // Non-serializable messages are stored as their toString so the event can still be
        // serialized; the thread is transient and is lost on serialization.
        if (message instanceof Serializable) {
            this.message = (Serializable) message;
        } else {
            this.message = (message != null ? message.toString() : null);
        }
        // Without an explicit thread the constructing thread is recorded, which for Log is the
        // logging thread.
        mThread = (thread == null ? Thread.currentThread() : thread);
    }

    /**
     * Returns the caller.
     *
     * @return The caller.
     */
    public Log.CallerInfo getCaller() {
        return caller;
    }

    /**
     * Returns the log level.
     *
     * @return The log level.
     */
    public Log.Level getLevel() {
        return level;
    }

    /**
     * Returns the log message.
     *
     * @return The log message.
     */
    public Object getMessage() {
        return message;
    }

    /**
     * Returns the log category.
     */
    public String getCategory() {
        return mCategory;
    }

    /**
     * Returns the logging thread, or <code>null</code> if unknown.
     */
    public Thread getThread() {
        return mThread;
    }

    /**
     * Returns the logging timestamp.
     */
    public Date getTimestamp() {
        return new Date(mTimestamp);
    }
}
