package com.velnenor.agent.egfw.logger.analysis;

import com.velnenor.agent.egfw.logger.analysis.sink.AnalysisLog;

/**
 * <p>
 * Logger for an analysis log.
 * </p>
 * <p>
 * Before starting to log an AnalysisLog entity, the logger has to be initialized.
 * - If the Logger is not initialized yet, {@link #log} does nothing.
 * </p>
 */
public final class AnalysisLogger {
    private static LogWriter writer;
    private static final Object sLock = new Object();
    private static State state = State.NOT_INITIALIZED;

    /**
     * <p>
     * Output the given log as JSON log if the log has whitelisted entity and the logger has been
     * initialized.
     * </p>
     *
     * @param analysisLog the AnalysisLog entity to output.
     */
    public static void log(final AnalysisLog analysisLog) {
        // Only the state check holds sLock; the write below runs outside it, and LogWriter
        // serializes file appends with its own lock.
        synchronized (sLock) {
            if (state != State.INITIALIZED) {
                return;
            }
        }

        // Entries whose exact class is not listed in EntryTypes are dropped before any JSON is
        // built.
        if (!EntryTypes.isSupported(analysisLog)) {
            return;
        }
        writer.write(analysisLog);
    }

    /**
     * State for AnalysisLogger.
     **/
    enum State {
        INITIALIZED,
        NOT_INITIALIZED,
    }
}
