/*
 * Formats a year, month and day as a localized long or short date string, and picks a random
 * minute. Both formatters build a Date through getDateFromCalendar in the default time zone and
 * locale, then pass it to the format the context selects.
 */
package com.velnenor.hostapp.xea20.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class TimeUtil {

    private TimeUtil() {
        // do nothing.
    }

    public static String formatByLongDateFormat(Context context, int yearInt, int monthInt, int dayOfMonthInt) {
        return android.text.format.DateFormat.getLongDateFormat(context)
                .format(getDateFromCalendar(yearInt, monthInt, dayOfMonthInt));
    }

    private static Date getDateFromCalendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        // clear zeroes the time fields, so the Date is midnight of that day rather than carrying
        // the current time.
        calendar.clear();
        // Month is zero-based, so (2020, 1, 29) is 29 February 2020. Under Calendar's default
        // leniency, month 12 rolls over to January of the next year.
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    public static String formatByShortDateFormat(Context context, int yearInt, int monthInt, int dayOfMonthInt) {
        return android.text.format.DateFormat.getDateFormat(context)
                .format(getDateFromCalendar(yearInt, monthInt, dayOfMonthInt));
    }

    public static int generateRandomMinutes() {
        // Gives 0 to 59 inclusive, using a new Random on each call.
        return new Random().nextInt(60);
    }
}
