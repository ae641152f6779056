package com.velnenor.agent.egfw.logger.analysis;

import com.velnenor.agent.egfw.logger.analysis.sink.AnalysisLog;

/**
 * Entry point for components outside the engine that report an analysis log entry; the entry is
 * handed to the {@link AnalysisLogger}, which writes it when logging is set up and the entry type
 * is supported.
 */
public final class AnalysisSender {

    private AnalysisSender() {
    }

    /**
     * Sends one analysis log entry.
     *
     * @param analysisLog the entry to send
     */
    public static void send(AnalysisLog analysisLog) {
        AnalysisLogger.log(analysisLog);
    }
}
