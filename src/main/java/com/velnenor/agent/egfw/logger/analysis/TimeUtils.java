package com.velnenor.agent.egfw.logger.analysis;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * <p>
 * Provide methods related time calculation.
 * </p>
 */
final class TimeUtils {

    /**
     * <p>
     * Floor the given time in millis to a multiple of the given interval.
     * </p>
     *
     * @param time is the original time in millis to trim.
     * @param interval is the length of time in TimeUnit used to quantize.
     * @param timeUnit is TimeUnit of the interval.
     * @return the quantized time in millis.
     */
    static long floorTime(final long time, final long interval, final TimeUnit timeUnit) {
        // Example: 15 MINUTES gives 900000 ms, and time 1000000 floors to 900000.
        long octave = timeUnit.toMillis(interval);
        // Boundaries are multiples of the interval counted from the epoch in UTC. Java integer
        // division truncates toward zero, so negative times round up rather than down.
        long quantizedTime = time / octave * octave;
        return quantizedTime;
    }

    /**
     * <p>
     * Floor the given time in millis to a multiple of the given interval and format it with the
     * given pattern.
     * </p>
     *
     * @param time is the original time in millis to trim.
     * @param pattern specifies the format of the shape with string.
     * @param interval is the length of time in TimeUnit used to quantize.
     * @param timeUnit is TimeUnit of the interval.
     * @return the time formatted as string.
     */
    static String formatTime(final long time, final String pattern, final long interval,
            final TimeUnit timeUnit) {
        long quantizedTime = floorTime(time, interval, timeUnit);
        // A new SimpleDateFormat on each call, because instances are not thread-safe. It formats
        // in the JVM default time zone, not UTC.
        SimpleDateFormat timeFormat = new SimpleDateFormat(pattern);
        return timeFormat.format(new Date(quantizedTime));
    }
}
