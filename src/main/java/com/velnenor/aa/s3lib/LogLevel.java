package com.velnenor.aa.s3lib;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Defines log level.
 */
public enum LogLevel {
    /**
     * A plain level with no attributes.
     */
    Info,
    /**
     * Also flushes this log.
     */
    InfoWithFlush(Utils.LogAttribute.FlushSelf),
    /**
     * Buffered.
     */
    Trace(Utils.LogAttribute.Buffered),
    /**
     * Flushes the buffered trace log.
     */
    Important(Utils.LogAttribute.FlushTrace),
    /**
     * Flushes the buffered trace log and is marked as an error.
     */
    Error(Utils.LogAttribute.FlushTrace, Utils.LogAttribute.Error);

    /**
     * The attribute set decides buffering and flushing, and whether the entry counts as an error.
     */
    final Set<Utils.LogAttribute> attrs;

    LogLevel(Utils.LogAttribute... attrs) {
        this.attrs = new HashSet<Utils.LogAttribute>(Arrays.asList(attrs));
    }
}
