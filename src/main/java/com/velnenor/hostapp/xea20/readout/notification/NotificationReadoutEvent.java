package com.velnenor.hostapp.xea20.readout.notification;

import android.service.notification.StatusBarNotification;

import com.velnenor.hostapp.xea20.readout.ReadoutEvent;

/**
 * The event of readout including SBN and NotificationMessageItem
 *
 */
public class NotificationReadoutEvent extends ReadoutEvent
{
    /**
     * Status bar notification object
     */
    public StatusBarNotification mStatusBarNotification;

    /**
     * NotificationMessageItem
     */
    public NotificationMessageItem mMessageItem;

    /**
     * Constructor
     *
     * @param sbn Status bar notification object
     * @param messageItem NotificationMessageItem
     */
    public NotificationReadoutEvent(final StatusBarNotification sbn,
                                    final NotificationMessageItem messageItem)
    {
        super();

        // The type tag lets ReadoutEvent consumers tell a notification readout apart from other
        // events.
        mType = Types.NotificationReadout;

        mStatusBarNotification = sbn;
        mMessageItem = messageItem;
    }

    /**
     * Convert NotificationMessageItem to String
     *
     * @return String message
     */
    public String toStringSimpleMessageItem()
    {
        // Safe for logging, since a null item prints "null" instead of throwing.
        if (mMessageItem == null)
        {
            return "null";
        }
        return "App:\"" + mMessageItem.getProviderName() + "\" " +
               "name:\"" + mMessageItem.getName() + "\" " +
               "text:\"" + mMessageItem.getBody() + "\"";
    }

}
