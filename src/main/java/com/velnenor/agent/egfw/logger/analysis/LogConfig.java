package com.velnenor.agent.egfw.logger.analysis;

import com.velnenor.agent.egfw.logger.analysis.sink.DeviceContext;

import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Represents configuration for analysis log.
 * </p>
 */
public final class LogConfig {

    private static final TimeUnit DEFAULT_UNIT = TimeUnit.MINUTES;

    /**
     * Needs no trailing separator; LogFiles inserts File.separator itself.
     */
    private String directory;

    /**
     * Passed to AnalysisLog.toJson with every entry.
     */
    private DeviceContext filter;

    /**
     * Must be positive when combined with intervalUnit: TimeUtils divides by the interval in
     * millis, so zero throws ArithmeticException.
     */
    private long interval;

    private TimeUnit intervalUnit;

    /**
     * <p>
     * Gets the destination directory.
     * </p>
     *
     * @return the destination directory.
     */
    public String getDirectory() {
        return directory;
    }

    /**
     * <p>
     * Gets the device context.
     * </p>
     *
     * @return the device context.
     */
    public DeviceContext getFilter() {
        return filter;
    }

    /**
     * <p>
     * Get duration to change a log file.
     * </p>
     *
     * @return duration to change a log file in TimeUnit.
     */
    public long getInterval() {
        return interval;
    }

    /**
     * <p>
     * Get TimeUnit to change a log file.
     * </p>
     *
     * @return TimeUnit to change a log file.
     */
    public TimeUnit getIntervalUnit() {
        return intervalUnit != null ? intervalUnit : DEFAULT_UNIT;
    }
}
