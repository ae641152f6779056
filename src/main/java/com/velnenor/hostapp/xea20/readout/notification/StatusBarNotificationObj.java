package com.velnenor.hostapp.xea20.readout.notification;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

/**
 * Wrapper class for StatusBarNotification objects.
 */
public class StatusBarNotificationObj {

    /** StatusBarNotification. */
    private StatusBarNotification mStatusBarNotification;

    /** Post time. */
    private long mPostTime;

    /** Package name. */
    private String mPackageName;

    /** Application name. */
    private String mPackageAppName;

    /** Notification. */
    private Notification mNotification;

    /**
     * Constructor.
     * 
     * @param statusBarNotification
     *            status bar notification
     * @param appName
     *            application name
     */
    public StatusBarNotificationObj(StatusBarNotification statusBarNotification, String appName) {
        // statusBarNotification must not be null. The post time, package and Notification are
        // copied once here, while the id and tag are read live from the wrapped object.
        mStatusBarNotification = statusBarNotification;
        mPostTime = statusBarNotification.getPostTime();
        mPackageName = statusBarNotification.getPackageName();
        mPackageAppName = appName;
        mNotification = statusBarNotification.getNotification();
    }

    /**
     * Gets an ID of the StatusBarNotification. The ID is its package name, tag and id.
     * 
     * @return an ID of StatusBarNotification.
     */
    public String getId() {
        // The parts are joined with no separator and a null tag becomes "null". For example,
        // package "p", tag null and id 12 give "pnull12".
        return mStatusBarNotification.getPackageName() + mStatusBarNotification.getTag()
        + mStatusBarNotification.getId();
    }

    /**
     * Gets the Notification of the wrapped StatusBarNotification.
     * 
     * @return the Notification.
     */
    public Notification getNotification() {
        return mNotification;
    }

    /**
     * Gets ID for the notification. You should use {@link #getId()} instead of this method in
     * general.
     *
     * @return an ID for the notification
     */
    public String getNotificationId() {
        // Only the numeric id is used, so notifications from different packages or with different
        // tags can share this value.
        return "" + mStatusBarNotification.getId();
    }

    /**
     * Gets the application name of the app which package name is getPackageName().
     * 
     * @return the application name.
     */
    public String getPackageAppName() {
        return mPackageAppName;
    }

    /**
     * Returns package name of the app that posted the notification.
     *
     * @return the package name
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Get posted time in miliseconds.
     * 
     * @return the posted time
     */
    public long getPostTime() {
        return mPostTime;
    }

    /**
     * Returns the tag specified when the notification was posted, as a string
     * ("null" if one was not provided).
     * 
     * @return the posted tag
     */
    public String getTag() {
        // String concatenation turns a missing tag into the literal "null", not into null.
        return "" + mStatusBarNotification.getTag();
    }
    
    /**
     * Gets a text from the status bar notification.
     * 
     * @return a text from the status bar notification.
     */
    public String getText() {
        String text;
        // The extras are read on every call, so later changes to the Notification show up here. A
        // null bundle or missing entry gives "" and never null.
        Bundle bundle = getNotification().extras;
        if (bundle == null) {
            text = "";
        } else {
            CharSequence charSequence = bundle.getCharSequence(Notification.EXTRA_TEXT);
            text = charSequence == null ? "" : charSequence.toString();
        }
        return text;
    }
    
    /**
     * Gets a title from the status bar notification.
     * 
     * @return a title from the status bar notification.
     */
    public String getTitle() {
        String title;
        Bundle bundle = getNotification().extras;
        if (bundle == null) {
            title = "";
        } else {
            CharSequence charSequence = bundle.getCharSequence(Notification.EXTRA_TITLE);
            title = charSequence == null ? "" : charSequence.toString();
        }
        return title;
    }
    


}
