/*
 * Sets up the exception handling for the client service. It creates a file-backed report store in
 * the app's private "ex_log" directory, wraps a thread's existing uncaught-exception handler so
 * the store receives crashes, and later forwards the stored reports to a logging service. The
 * thread factories attach the same handler and this library's class loader to new threads before
 * returning them.
 */
package com.draratro.csx.sagent.client.service.lib.exception;

import android.content.Context;
import android.os.HandlerThread;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.logging.exception.DelegatingExceptionHandler;
import com.draratro.csx.sagent.logging.exception.ExceptionLogger;
import com.draratro.csx.sagent.logging.exception.FileExceptionLogger;
import com.draratro.csx.sagent.logging.log.SAgentClientErrorReport;
import com.draratro.csx.sagent.logging.service.ClientLoggingService;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * セットアップ処理用内部ヘルパークラス
 */
public final class ExceptionHandlerSetup {

    private static final Logger sLogger = LoggerFactory.getLogger(ExceptionHandlerSetup.class);

    /**
     * One store serves every thread this instance sets up, and sendReports reads from it.
     */
    private final FileExceptionLogger reportStore;

    /**
     * An ExceptionLogger that only writes a trace line and stores nothing.
     */
    static final class DummyExceptionLogger implements ExceptionLogger {
        @Override
        public void logException(Thread thread, Throwable throwable) {
            sLogger.trace("DummyExceptionLogger#logging() : nothing to do. thread={}, throwable={}",
                    thread, throwable);
        }
    }

    public ExceptionHandlerSetup(Context context, String fileName, boolean developerMode) {
        this.reportStore = createReportStore(context, fileName, developerMode);
    }

    /**
     * The file name and developer-mode flag go straight to FileExceptionLogger. MODE_PRIVATE keeps
     * the directory inside the app's own storage.
     */
    private FileExceptionLogger createReportStore(Context context, String fileName, boolean developerMode) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(fileName);

        // Private directory of the application.
        File exDirectory = context.getDir("ex_log", Context.MODE_PRIVATE);
        return new FileExceptionLogger(exDirectory, fileName, developerMode);
    }

    /**
     * Each report read from the store is passed to the logging service in array order.
     */
    public void sendReports(ClientLoggingService loggingService) {
        Preconditions.checkNotNull(loggingService);
        SAgentClientErrorReport[] reports = this.reportStore.readAllReports();
        for (SAgentClientErrorReport report : reports) {
            loggingService.logging(report);
            sLogger.debug("ClientServiceExceptionUtils.setupUncaughtExceptionHandler() : sendlog {}",
                    report.toString());
        }
    }

    public void setupUncaughtExceptionHandler(Thread target) {
        Preconditions.checkNotNull(target);
        UncaughtExceptionHandler original = target.getUncaughtExceptionHandler();
        // If a delegating handler is already installed, the call returns without wrapping it a
        // second time. Repeated setup on the same thread therefore does not chain handlers.
        if (original instanceof DelegatingExceptionHandler) {
            sLogger.debug("ClientServiceExceptionUtils.setupUncaughtExceptionHandler() : already set");
            return;
        }

        // The previous handler, which may be null, is kept inside the wrapper.
        UncaughtExceptionHandler custom = new DelegatingExceptionHandler(this.reportStore, original);
        target.setUncaughtExceptionHandler(custom);
    }

    /**
     * The thread is returned unstarted with its handler already attached, so exceptions are caught
     * from the moment the caller starts it.
     */
    public HandlerThread createHandlerThread(String name, int priority) {
        HandlerThread result = new HandlerThread(name, priority);
        // The thread uses the class loader of this library.
        result.setContextClassLoader(ExceptionHandlerSetup.class.getClassLoader());
        setupUncaughtExceptionHandler(result);
        return result;
    }

    public Thread createThread(Runnable target) {
        Thread thread = new Thread(target);
        setupUncaughtExceptionHandler(thread);

        // Set after the handler, which is harmless because the thread has not been started.
        thread.setContextClassLoader(ExceptionHandlerSetup.class.getClassLoader());
        return thread;
    }

}
