/*
 * Captures an exception as a tree of plain strings: time zone ID, epoch milliseconds, thread name,
 * message, class name and printed stack trace, plus a nested ExceptionLog for each cause in the
 * chain. All values are fixed at construction and afterwards only read through getters.
 */
package com.draratro.csx.sagent.logging.exception;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.fw.common.ReflectiveObject;
import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.TimeZone;

/**
 * 例外ログを格納するValueObject.
 * 
 */
public class ExceptionLog extends ReflectiveObject implements SAgentSerializable {
    /**
     * コンストラクタ. 
     *
     * @param thread 例外発生スレッド
     * @param e 例外情報
     */
    public ExceptionLog(final Thread thread, final Throwable e) {
        Preconditions.checkNotNull(thread);
        Preconditions.checkNotNull(e);
        // Both time values come from the moment of construction, and each nested cause log reads
        // the clock again, so its milliseconds can be slightly later than its parent's.
        mTimeZone = TimeZone.getDefault().getID();
        mTimeMillis = String.valueOf(System.currentTimeMillis());
        mThreadName = thread.getName();
        // Throwable.getMessage may return null, so mMessage can be null.
        mMessage = e.getMessage();
        mExceptionName = e.getClass().getName();
        mTrace = getStackTrace(e);
        if (e.getCause() != null) {
            // The recursion follows getCause until it returns null and passes the same thread
            // down, so every level reports the same thread name.
            mCause = new ExceptionLog(thread, e.getCause());
        } else {
            mCause = null;
        }

    }

    /**
     * コンストラクタ.
     * 
     * @param e 例外情報
     */
    public ExceptionLog(final Throwable e) {
        this(Thread.currentThread(), e);
    }

    private static String getStackTrace(Throwable e) {
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace writes the whole chain including its Caused by sections, so a parent's
        // trace already contains the text of its nested causes.
        e.printStackTrace(printWriter);
        return writer.toString();
    }

    public ExceptionLog getCause() {
        return mCause;
    }

    public String getExceptionName() {
        return mExceptionName;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getThreadName() {
        return mThreadName;
    }

    public String getTimeMillis() {
        return mTimeMillis;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public String getTrace() {
        return mTrace;
    }

    private final ExceptionLog mCause;
    private final String mExceptionName;
    private final String mMessage;
    private final String mThreadName;
    private final String mTimeMillis;
    private final String mTimeZone;
    private final String mTrace;
}
