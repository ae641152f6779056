package jp.co.draratro.agent.kizi.misc;

import android.content.Context;

import java.util.Locale;

import jp.co.draratro.agent.client.AppResource;
import jp.co.draratro.agent.client.util.LanguageUtils;

/**
 * Turns a millisecond difference into a localized "x units ago" string using the largest unit that
 * is at least one.
 */
public final class TimeAgoFormatter {

    /**
     * Format passed time difference as "x days ago".
     *
     * @param context
     *            context
     * @param diff
     *            time difference
     * @return formatted "x days ago" string, e.g. "3 days ago"
     */
    private static String formatDaysAgo(final Context context, final Locale locale, final long diff) {
        String format = "";
        // Counts of 2 or more take the plural resource; 1 takes the singular one. This helper is
        // only reached with a count of at least 1.
        if (diff >= 2) {
            format = LanguageUtils.pickVariant(context, locale.toString(), context.getResources().getString(AppResource.StringRes.sagent_days_ago));
            // The resource text is used as a format string, so it must contain exactly one integer
            // placeholder for diff.
            return String.format(format, diff);
        } else {
            format = LanguageUtils.pickVariant(context, locale.toString(), context.getResources().getString(AppResource.StringRes.sagent_day_ago));
            return String.format(format, diff);
        }
    }

    /**
     * Format passed time difference as "x hours ago".
     *
     * @param context
     *            context
     * @param diff
     *            time difference
     * @return formatted "x hours ago" string, e.g. "3 hours ago"
     */
    private static String formatHoursAgo(final Context context, final Locale locale, final long diff) {
        String format = "";
        if (diff >= 2) {
            format = LanguageUtils.pickVariant(context, locale.toString(), context.getResources().getString(AppResource.StringRes.sagent_hours_ago));
            return String.format(format, diff);
        } else {
            format = LanguageUtils.pickVariant(context, locale.toString(), context.getResources().getString(AppResource.StringRes.sagent_hour_ago));
            return String.format(format, diff);
        }
    }

    /**
     * Format passed time difference as "x minutes ago".
     *
     * @param context
     *            context
     * @param diff
     *            time difference
     * @return formatted "x minutes ago" string, e.g. "3 minutes ago"
     */
    private static String formatMinutesAgo(final Context context, final Locale locale, final long diff) {
        String format = "";
        if (diff >= 2) {
            format = LanguageUtils.pickVariant(context, locale.toString(), context.getResources().getString(AppResource.StringRes.sagent_mins_ago));
            return String.format(format, diff);
        } else {
            format = LanguageUtils.pickVariant(context, locale.toString(), context.getResources().getString(AppResource.StringRes.sagent_min_ago));
            return String.format(format, diff);
        }
    }

    /**
     * Format passed time difference as "x seconds ago".
     *
     * @param context
     *            context
     * @param diff
     *            time difference
     * @return formatted "x seconds ago" string, e.g. "3 seconds ago"
     */
    private static String formatSecondsAgo(final Context context, final Locale locale, final long diff) {
        String format = "";
        if (diff >= 2) {
            format = LanguageUtils.pickVariant(context, locale.toString(), context.getResources().getString(AppResource.StringRes.sagent_secs_ago));
            return String.format(format, diff);
        } else {
            format = LanguageUtils.pickVariant(context, locale.toString(), context.getResources().getString(AppResource.StringRes.sagent_sec_ago));
            return String.format(format, diff);
        }
    }

    /**
     * Get text representation like "x seconds ago".
     *
     * @param context
     *            context
     * @param from
     *            past time from
     * @param to
     *            past time to
     * @return text representation of the passed time difference
     */
    public static String getTimeAgo(final Context context, final Locale locale, final long from, final long to) {
        // diff is to minus from, so a "to" earlier than "from" gives a negative value that falls
        // through every threshold to the final "1 second" text.
        long diff = to - from;

        // 1 day = 86400000 msec.
        if (diff >= 86400000) {
            // Integer division truncates, so 172799999 ms (just under 2 days) reports 1 day.
            diff /= 86400000;
            return formatDaysAgo(context, locale, diff);
        } else // 1 hour = 3600000 msec.
            if (diff >= 3600000) {
            diff /= 3600000;
            return formatHoursAgo(context, locale, diff);
        } else // 1 minute = 60000 msec.
            if (diff >= 60000) {
            diff /= 60000;
            return formatMinutesAgo(context, locale, diff);
        } else // 1 second = 1000 msec.
            if (diff >= 1000) {
            diff /= 1000;
            return formatSecondsAgo(context, locale, diff);
        }

        // Differences under one second, including zero and negative ones, are all shown as "1
        // second ago" rather than 0.
        return formatSecondsAgo(context, locale, 1);
    }
}
