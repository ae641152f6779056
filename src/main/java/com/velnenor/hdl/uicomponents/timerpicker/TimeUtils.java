package com.velnenor.hdl.uicomponents.timerpicker;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

public class TimeUtils {

    /**
     * Format given hours and minutes according to system or
     * application preferences of 12/24 hours display mode.
     */
    public static String formatTime(Context context, int hours, int minutes) {
        // Only hour and minute are overwritten; the date and seconds are left at the current time,
        // which the time-only format ignores. For example, 13 and 5 shows as 1:05 PM in 12 hour
        // mode.
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hours);
        c.set(Calendar.MINUTE, minutes);
        return DateFormat.getTimeFormat(context).format(c.getTime());
    }

    /**
     * Answer if 24 hour mode should be used
     * @param context Context used to read the system setting
     * @return whether 24 hour mode should be used
     */
    public static boolean is24HourClock(Context context) {
        // Follows the user's system 12/24 hour setting for this context.
        return DateFormat.is24HourFormat(context);
    }
}
