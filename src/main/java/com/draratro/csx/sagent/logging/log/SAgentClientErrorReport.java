/*
 * Client log entry that carries one ExceptionLog; its value row is the user ID followed by the
 * exception log's string form.
 */
package com.draratro.csx.sagent.logging.log;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.logging.exception.ExceptionLog;

/**
 * クライアントエラーログクラス
 * 
 */
public class SAgentClientErrorReport extends SAgentClientLog {

    /**
     * An instance made this way has no exception log, and getValues then puts an empty string in
     * the second slot.
     */
    public SAgentClientErrorReport() {
        this.mExceptionLog = null;
    }
    public SAgentClientErrorReport(final ExceptionLog exceptionLog) {
        Preconditions.checkNotNull(exceptionLog);
        this.mExceptionLog = exceptionLog;
    }

    public ExceptionLog getExceptionLog() {
        return this.mExceptionLog;
    }

    @Override
    public String[] getValues() {
        return new String[] { getUserId(), this.mExceptionLog == null ? "" : this.mExceptionLog.toString() };
    }

    private final ExceptionLog mExceptionLog;
}
