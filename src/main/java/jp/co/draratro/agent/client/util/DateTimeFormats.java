package jp.co.draratro.agent.client.util;

import android.util.Pair;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date and time texts of the agent's timeline views, in the voice's locale.
 */
public final class DateTimeFormats {

    /**
     * Where a locale puts the AM/PM marker: before the time, after it, or nowhere (24-hour clock).
     */
    public enum TimeStyle {
        first_12_tenses,
        last_12_tenses,
        hours_24
    }

    private DateTimeFormats() {
    }

    /**
     * @param locale the locale
     * @return where the locale puts the AM/PM marker
     */
    public static TimeStyle getTimeStyle(final Locale locale) {
        final String language = locale.getLanguage();
        if (Locale.JAPANESE.getLanguage().equals(language)) {
            return TimeStyle.first_12_tenses;
        }
        if (Locale.US.equals(locale)) {
            return TimeStyle.last_12_tenses;
        }
        return TimeStyle.hours_24;
    }

    /**
     * @param locale the locale
     * @return true when the locale writes days as ordinals (English)
     */
    public static boolean hasOrdinalDay(final Locale locale) {
        return Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
    }

    /**
     * @return the long date, e.g. "March 5, 2019"
     */
    public static String getLongDate(final Locale locale, final Calendar calendar) {
        return format(DateFormat.getDateInstance(DateFormat.LONG, locale), calendar);
    }

    /**
     * @return the short date, e.g. "3/5/19"
     */
    public static String getShortDate(final Locale locale, final Calendar calendar) {
        return format(DateFormat.getDateInstance(DateFormat.SHORT, locale), calendar);
    }

    /**
     * @return the name of the weekday
     */
    public static String getWeekday(final Locale locale, final Calendar calendar) {
        return format(new SimpleDateFormat("EEEE", locale), calendar);
    }

    /**
     * @return the time of day in the locale's clock, with AM/PM where it uses one
     */
    public static String getTimeOfDay(final Locale locale, final Calendar calendar) {
        final TimeStyle style = getTimeStyle(locale);
        if (style == TimeStyle.hours_24) {
            return getShortTimeOfDay(locale, calendar);
        }
        final String amPm = getAmPm(locale, calendar);
        return style == TimeStyle.first_12_tenses
                ? amPm + " " + getShortTimeOfDay(locale, calendar)
                : getShortTimeOfDay(locale, calendar) + " " + amPm;
    }

    /**
     * @return the time of day without AM/PM marker: "h:mm" on a 12-hour clock, else "HH:mm"
     */
    public static String getShortTimeOfDay(final Locale locale, final Calendar calendar) {
        final String pattern = getTimeStyle(locale) == TimeStyle.hours_24 ? "HH:mm" : "h:mm";
        return format(new SimpleDateFormat(pattern, locale), calendar);
    }

    /**
     * @return the locale's AM/PM marker for the time
     */
    public static String getAmPm(final Locale locale, final Calendar calendar) {
        return format(new SimpleDateFormat("a", locale), calendar);
    }

    /**
     * Splits a duration for display: the first text is the hours and minutes ("h:mm"), the second
     * the seconds ("ss").
     *
     * @param seconds the duration in seconds
     * @return the two texts
     */
    public static Pair<String, String> formatDuration(final long seconds) {
        final long hours = seconds / 3600;
        final long minutes = (seconds % 3600) / 60;
        final long secs = seconds % 60;
        return new Pair<>(String.format(Locale.ROOT, "%d:%02d", hours, minutes),
                String.format(Locale.ROOT, "%02d", secs));
    }

    private static String format(final DateFormat format, final Calendar calendar) {
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
