/*
 * Static helpers that pull display strings out of a posted notification: the installed app's label
 * for its package, and the title and main text from the notification extras. Each helper returns
 * an empty string instead of null when the data is absent, so callers can concatenate or compare
 * the results directly.
 */
package com.velnenor.hostapp.xea20.readout.notification;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

/**
 * Helpers for reading data of notifications from android side
 *
 */
public class NotifUtil
{
    public static String getAppName(final Context context, final StatusBarNotification sbn)
    {
        PackageManager pm = context.getPackageManager();
        String appName;
        ApplicationInfo appInfo = null;
        try
        {
            // Flags 0 asks for no extra metadata. A package that is not installed throws
            // NameNotFoundException, which ends up as an empty app name below.
            appInfo = pm.getApplicationInfo(sbn.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            appInfo = null;
        }

        if (appInfo != null)
        {
            appName = (String) pm.getApplicationLabel(appInfo);
        }
        else
        {
            appName = "";
        }
        return appName;
    }

    public static String getText(final StatusBarNotification sbn)
    {
        String text;
        // Needs sbn.getNotification() to be non-null; only the extras bundle and the individual
        // extra value may be missing.
        Bundle extras = sbn.getNotification().extras;
        if (extras == null)
        {
            text = "";
        }
        else
        {
            CharSequence extrasCSText = extras.getCharSequence(Notification.EXTRA_TEXT);
            text = extrasCSText == null ? "" : extrasCSText.toString();
        }
        return text;
    }

    public static String getTitle(final StatusBarNotification sbn)
    {
        String title;
        Bundle extras = sbn.getNotification().extras;
        if (extras == null)
        {
            title = "";
        }
        else
        {
            CharSequence extrasCSTitle = extras.getCharSequence(Notification.EXTRA_TITLE);
            title = extrasCSTitle == null ? "" : extrasCSTitle.toString();
        }
        return title;
    }
}
