package com.velnenor.hostapp.xea20.readout.notification;

/**
 * This class provide the Notification detail of the incoming message
 *
 */
public class NotificationMessageItem
{
    /**
     * Constant for Twitter notifications
     */
    public static final String TYPE_TWITTER = "TWITTER";

    /**
     * Constant for NewsSuite notifications
     */
    public static final String TYPE_NEWSSUITE = "NEWSSUITE";

    /**
     * Notification Id
     */
    private String mId;

    /**
     * Message date
     */
    private long mDate;

    /**
     * Sender's name
     */
    private String mName;

    /**
     * Contents of the notification
     */
    private String mBody;

    /**
     * Package name
     */
    private String mProvider;

    /**
     * Application name
     */
    private String mProviderName;

    /**
     * Flag indicate whether the message has been read out
     */
    private boolean mIsRead;

    /**
     * Constructor
     *
     * @param id Notification Id
     * @param date Message date
     * @param name Sender's name
     * @param body Contents of the notification
     * @param provider Package name
     * @param appName Application name
     * @param isRead Flag indicate whether the message has been read out
     */
    public NotificationMessageItem(final String id, final long date, final String name,
                                   final String body, final String provider, final String appName,
                                   final boolean isRead)
    {
        super();
        mId = id;
        mDate = date;
        mName = name;
        mBody = body;
        mProvider = provider;
        mProviderName = appName;
        mIsRead = isRead;
    }

    /**
     * Constructor with default appName value
     *
     * @param id Notification Id
     * @param date Message date
     * @param name Sender's name
     * @param body Contents of the notification
     * @param provider Package name
     * @param isRead Flag indicate whether the message has been read out
     */
    public NotificationMessageItem(final String id, final long date, final String name,
                                   final String body, final String provider, final boolean isRead)
    {
        // The app name defaults to "" rather than null.
        this(id, date, name, body, provider, "", isRead);
    }

    /**
     * Get the contents of the notification
     *
     * @return Notification contents
     */
    public String getBody()
    {
        // May be null. Readout is skipped only when both body and name are empty.
        return mBody;
    }

    /**
     * Get message date
     *
     * @return Message date
     */
    public long getDate()
    {
        return mDate;
    }

    /**
     * Get notification Id
     *
     * @return Notification Id
     */
    public String getId()
    {
        return mId;
    }

    /**
     * Get sender's name
     *
     * @return Sender's name
     */
    public String getName()
    {
        return mName;
    }

    /**
     * Get the package name who generates the notification
     *
     * @return Package name
     */
    public String getProvider()
    {
        // For Twitter and NewsSuite items this holds the TYPE_TWITTER or TYPE_NEWSSUITE constant
        // instead of a package name.
        return mProvider;
    }

    /**
     * Get application name who generates the notification
     *
     * @return Application name
     */
    public String getProviderName()
    {
        return mProviderName;
    }

    /**
     * Check if the message has been read out yet
     *
     * @return True if message has been read or false if not
     */
    public boolean isRead()
    {
        // Every item built by NotificationAnalyzer starts with this flag false.
        return mIsRead;
    }

}
