/*
 * Builds the names of time-rotated log files and provides a filter and an ordering for them.
 * buildFileName joins the directory, a fixed prefix, the current time floored to the configured
 * interval and formatted as yyyyMMddHHmm, and a postfix, so every write within one interval
 * appends to the same file.
 */
package com.velnenor.agent.egfw.logger.analysis;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Provide methods related log file.
 * </p>
 */
final class LogFiles {
    private static final Logger LOGGER = LoggerFactory.getLogger(LogFiles.class);

    /** The prefix for log files. */
    private static final String PREFIX = "analysis-log-";

    /** The postfix for log files. */
    private static final String POSTFIX = ".log";

    /** FileNameFilter to get target log files. */
    private static final FilenameFilter FILE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(final File dir, final String name) {
            // Checks only the prefix and postfix; the timestamp between them is not validated.
            return name.startsWith(PREFIX) && name.endsWith(POSTFIX);
        }
    };

    /** Orders files by their last modified time, oldest first. */
    private static final Comparator<File> FILE_ORDER = new Comparator<File>() {
        @Override
        public int compare(final File a, final File b) {
            // Explicit comparisons keep the result correct for any pair of long timestamps, with
            // the oldest file sorted first.
            if (a.lastModified() > b.lastModified()) {
                return 1;
            } else if (a.lastModified() == b.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }

    };

    /**
     *  Prevent instantiation.
     */
    private LogFiles() {
    }

    static String buildFileName(final String directory, final long currentTimeMillis,
            final long interval, final TimeUnit intervalUnit) {

        // With a 15-minute interval, a write at 10:37 floors to 10:30, so the name ends in
        // 1030.log. The interval must be positive, because zero makes floorTime divide by zero.
        String newFileName = directory + File.separator + PREFIX
                + TimeUtils.formatTime(
                        currentTimeMillis,
                        "yyyyMMddHHmm",
                        interval,
                        intervalUnit) + POSTFIX;

        return newFileName;
    }
}
