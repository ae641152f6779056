package com.velnenor.agent.egfw.logger.analysis;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.velnenor.agent.egfw.logger.analysis.sink.AnalysisLog;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * <p>
 * A concrete class to write the log.
 * </p>
 */
final class LogWriter {

    private LogConfig config;

    private ObjectMapper mapper;

    private Object mLock;

    /**
     * <p>
     * Write the {@link AnalysisLog} as JSON to the file whose name is determined based on the
     * current time and the setting for target log files.
     * </p>
     *
     * @param analysisLog the log entity to serialize as JSON.
     */
    public void write(final AnalysisLog analysisLog) {
        // A null result means the entry yields no output and is skipped.
        String jsonLog = analysisLog.toJson(mapper, config.getFilter());
        if (jsonLog == null) {
            return;
        }

        // The name is recomputed from the clock on every write, so crossing an interval boundary
        // starts a new file without any explicit rotation.
        String fileName = LogFiles.buildFileName(
                config.getDirectory(),
                System.currentTimeMillis(),
                config.getInterval(),
                config.getIntervalUnit());

        // Opening, appending and closing all happen under mLock. This keeps lines from writers
        // sharing this instance from interleaving. mLock must be non-null.
        synchronized (mLock) {
            // Append the JSON-formated string to the specified file.
            try (
                    FileOutputStream fileOutputStream = new FileOutputStream(fileName, true);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
                            fileOutputStream, StandardCharsets.UTF_8);
                    BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
                    PrintWriter printWriter = new PrintWriter(bufferedWriter)
            ) {
                // println adds the line separator, giving one JSON document per line. Closing the
                // resources flushes the buffer.
                printWriter.println(jsonLog);
            } catch (IOException | IllegalStateException e) {
                // A log entry that cannot be written is dropped.
            }
        }
    }
}
