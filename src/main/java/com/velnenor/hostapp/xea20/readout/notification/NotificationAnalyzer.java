/*
 * Turns a posted notification into a NotificationMessageItem ready for readout, or into null when
 * it should not be read. getMessageObject picks a MsgType from the package name, wraps the
 * notification and every active notification as StatusBarNotificationObj, and dispatches to one
 * converter per type. The Twitter and NewsSuite converters reject notifications missing required
 * fields. The default converter instead drops repeats of active notifications. Each converter then
 * runs title and text through NotificationStringUtil normalization before building the item, with
 * isRead always false.
 */
package com.velnenor.hostapp.xea20.readout.notification;

import android.app.Notification;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * This class is used to convert StatusBarNotification data of each messenger App into
 * NotificationMessageItem.
 *
 */
public class NotificationAnalyzer
{
    private static final Class<?> LOG_TAG = NotificationAnalyzer.class;

    /**
     * In milliseconds.
     */
    public static final long SAME_OBJECT_TIME = 60L * 1000L;

    /**
     * This type is used for creating instances of NotificationMessageItem class.
     */
    public enum MsgType
    {
        /**
         * Default type.<br>
         * (applications except Twitter and NewsSuite)
         */
        DEFAULT(""),
        /**
         * Twitter type.
         */
        TWITTER("com.twitter.android"),

        /**
         * NewsSuite App
         */
        NEWS_SUITE("com.draratro.nfx.app.sfrc");

        private final String mPackageName;

        MsgType(final String packageName)
        {
            mPackageName = packageName;
        }

        public String getPackageName()
        {
            return mPackageName;
        }
    }

    private Context mContext;

    public NotificationAnalyzer(final Context context)
    {
        super();

        mContext = context;
    }

    private StatusBarNotificationObj convToObj(final StatusBarNotification sbn)
    {
        return new StatusBarNotificationObj(sbn, NotifUtil.getAppName(mContext, sbn));
    }

    private List<StatusBarNotificationObj> convToObjs(final List<StatusBarNotification> sbns)
    {
        List<StatusBarNotificationObj> list = new ArrayList<StatusBarNotificationObj>();

        for (StatusBarNotification sbn : sbns)
        {
            list.add(convToObj(sbn));
        }

        return list;
    }

    /**
     * The only converter that consults the active notifications. It returns null for a repeat and
     * otherwise keeps the real package name as the provider. Unlike the other converters, it does
     * not reject empty title or text.
     */
    private NotificationMessageItem convertDefaultMessage(final StatusBarNotificationObj sbnObj,
                                                          final List<StatusBarNotificationObj> arryActiveNotis)
    {
        HostAppLog.d(LOG_TAG, "convertDefaultMessage");
        String title = sbnObj.getTitle();
        String text = sbnObj.getText();

        if (isSameMessage(sbnObj, arryActiveNotis))
        {
            return null;
        }

        String normalizedTitle = normalizeTitle(title, MsgType.DEFAULT);
        String normalizedContents = normalizeText(text, MsgType.DEFAULT);
        return new NotificationMessageItem(sbnObj.getId(), sbnObj.getPostTime(),
                                           normalizedTitle, normalizedContents,
                                           sbnObj.getPackageName(), sbnObj.getPackageAppName(), false);
    }

    /**
     * Reads text through the private getText, which prefers the joined EXTRA_TEXT_LINES, rather
     * than through sbnObj.getText. It requires both title and text to be non-empty and skips any
     * duplicate check.
     */
    private NotificationMessageItem convertNewsSuiteMessage(final StatusBarNotificationObj sbnObj)
    {
        HostAppLog.d(LOG_TAG, "convertNewsSuiteMessage");

        Notification notification = sbnObj.getNotification();
        String title = sbnObj.getTitle();
        String text = getText(notification);

        if (NotificationStringUtil.isEmpty(title) || NotificationStringUtil.isEmpty(text))
        {
            HostAppLog.d(
                    LOG_TAG,
                    "Not read. Contents empty. id=" + sbnObj.getId() +
                            " title=" + title + " text=" + text);
            return null;
        }

        String normalizedTitle = normalizeTitle(title, MsgType.NEWS_SUITE);
        String normalizedText = normalizeText(text, MsgType.NEWS_SUITE);

        // Stores the TYPE_NEWSSUITE constant as the provider instead of the package name, so
        // consumers can tell this source apart by provider.
        return new NotificationMessageItem(sbnObj.getId(), sbnObj.getPostTime(),
                                           normalizedTitle, normalizedText,
                                           NotificationMessageItem.TYPE_NEWSSUITE,
                                           sbnObj.getPackageAppName(),
                                           false);
    }

    /**
     * Requires a non-empty title, text and ticker text, plus at least one notification action,
     * before producing an item. Otherwise it returns null after logging which fields were found.
     */
    private NotificationMessageItem convertTwitterMessage(final StatusBarNotificationObj sbnObj)
    {
        HostAppLog.d(LOG_TAG, "convertTwitterMessage");

        Notification notification = sbnObj.getNotification();
        String title = sbnObj.getTitle();
        String text = sbnObj.getText();
        String tickerText;

        if (notification.tickerText != null)
        {
            tickerText = String.valueOf(notification.tickerText);
        }
        else
        {
            tickerText = null;
        }

        if (NotificationStringUtil.isEmpty(title) || NotificationStringUtil.isEmpty(text) ||
                NotificationStringUtil.isEmpty(tickerText))
        {
            HostAppLog.d(
                    LOG_TAG,
                    "Not read. Contents empty. id=" + sbnObj.getId() +
                            " title=" + title + " text=" + text +
                            " tickerText=" + tickerText);
            return null;
        }

        // A notification that passes the content checks but has a null or empty actions array is
        // still dropped.
        if (notification.actions == null || notification.actions.length == 0)
        {
            HostAppLog.d(LOG_TAG, "Not read. No action. id=" + sbnObj.getId());
            return null;
        }

        String normalizedTitle = normalizeTitle(title, MsgType.TWITTER);
        String normalizedText = normalizeText(text, MsgType.TWITTER);

        return new NotificationMessageItem(sbnObj.getId(), sbnObj.getPostTime(),
                                           normalizedTitle, normalizedText,
                                           NotificationMessageItem.TYPE_TWITTER,
                                           sbnObj.getPackageAppName(),
                                           false);
    }

    /**
     * Builds the NewsSuite body by joining every non-empty EXTRA_TEXT_LINES entry, each followed
     * by the platform line separator. For example, lines "A", "", "B" give "A", separator, "B",
     * separator, with the trailing separator kept.
     */
    private String getText(final Notification notification)
    {
        /* Check original text */
        final String LINE_SEPARATOR = System.getProperty("line.separator");
        String extrasOriginText = notification.extras.getString(Notification.EXTRA_TEXT);

        /* Check extra text */
        CharSequence[] extrasTextLines = notification.extras.getCharSequenceArray(
                Notification.EXTRA_TEXT_LINES);
        String str = null;
        StringBuilder extraTextBuilder = new StringBuilder();
        if (extrasTextLines != null)
        {
            for (CharSequence extrasTextLine : extrasTextLines)
            {
                String textLine = String.valueOf(extrasTextLine);
                if (NotificationStringUtil.isNotEmpty(textLine))
                {
                    extraTextBuilder.append(textLine).append(
                            LINE_SEPARATOR);
                }
            }
            str = extraTextBuilder.toString();
        }

        // Falls back to the plain EXTRA_TEXT string when there were no text lines or all of them
        // were empty, since the builder then yields an empty string.
        if (NotificationStringUtil.isEmpty(str))
        {
            str = extrasOriginText;
        }
        return str;
    }

    /**
     * Scans active notifications for entries with the same package and equal title and text (null
     * equals null via Objects.equals). It returns true when such an entry is recent, or when a
     * second matching entry turns up even though the first was not recent.
     */
    private boolean isSameMessage(final StatusBarNotificationObj current,
                                  final List<StatusBarNotificationObj> activeNotis)
    {
        boolean ret = false;
        boolean isFoundPreviousSameContent = false;
        for (StatusBarNotificationObj dataOfMsg : activeNotis)
        {
            String datitle = dataOfMsg.getTitle();
            String datext = dataOfMsg.getText();
            String title = current.getTitle();
            String text = current.getText();

            boolean isSamePackage =
                dataOfMsg.getPackageName().equals(current.getPackageName());
            boolean isSameTitle = Objects.equals(datitle, title);
            boolean isSameText = Objects.equals(datext, text);
            boolean isSameContent = isSameTitle && isSameText;
            if (!isSamePackage || !isSameContent)
            {
                // skip if no contents matches
                continue;
            }

            // Traced example: current posted at 100 000 and match posted at 70 000 gives diff 30
            // 000 < 60 000, so it is a duplicate. A match posted after the current one gives a
            // negative diff, which also counts as within the window.
            long diff = current.getPostTime() - dataOfMsg.getPostTime();
            boolean isSamePeriodTime = diff < SAME_OBJECT_TIME;
            if (isSamePeriodTime)
            {
                HostAppLog.d(
                        LOG_TAG,
                        "isSameMessage() Content is same and in period time. d:" + diff);
                ret = true;
                break;
            }

            // With diffs of 90 000 and 120 000, neither match is recent. The first only sets the
            // flag, and the second then returns true.
            if (isFoundPreviousSameContent)
            {
                // same content found a second time: treated as duplicate
                ret = true;
                break;
            }
            else
            {
                isFoundPreviousSameContent = true;
            }
        }
        return ret;
    }

    /**
     * Applies the NotificationStringUtil passes in a fixed order: symbolic characters replaced by
     * an empty string, continuous characters, mail addresses, URLs with flag true, then Twitter
     * IDs. Each step receives the previous step's output.
     */
    private String normalizeText(final String str, final MsgType msgType)
    {
        String normalizeText = str;
        String replaceChar = "";
        normalizeText = NotificationStringUtil.trimSymbolicCharacter(normalizeText, replaceChar);
        normalizeText =
            NotificationStringUtil.trimContinuousCharacter(normalizeText);
        normalizeText = NotificationStringUtil.trimMailAddress(normalizeText);

        normalizeText = NotificationStringUtil.trimURL(normalizeText, true);
        normalizeText = NotificationStringUtil.trimTwitterId(normalizeText);

        return normalizeText;
    }

    private String normalizeTitle(final String title, final MsgType msgType)
    {
        String normalizeTitle = title;
        String replaceChar = "";
        normalizeTitle = NotificationStringUtil.trimSymbolicCharacter(normalizeTitle, replaceChar);

        normalizeTitle = NotificationStringUtil.trimContinuousCharacter(normalizeTitle);

        // Titles go through the same first two passes as text. The URL pass gets flag true only
        // for TWITTER and false for every other type, and titles get no mail-address or Twitter-ID
        // pass.
        if (msgType == MsgType.TWITTER)
        {
            normalizeTitle = NotificationStringUtil.trimURL(normalizeTitle, true);
        }
        else
        {
            normalizeTitle = NotificationStringUtil.trimURL(normalizeTitle, false);
        }
        return normalizeTitle;
    }

    /**
     * Convert notification data to NotificationMessageItem
     *
     */
    private NotificationMessageItem toNotifiedMsgItem(final MsgType msgType,
                                                      final StatusBarNotificationObj sbnObj,
                                                      final List<StatusBarNotificationObj> arryActiveNotis)
    {
        HostAppLog.d(LOG_TAG, "toNotifiedMsgItem msgType:" + msgType);
        NotificationMessageItem ret;

        // TWITTER and NEWS_SUITE use their own converters, which ignore the active list. Every
        // other value, in practice DEFAULT, goes to the duplicate-checking default converter.
        switch (msgType)
        {
            case TWITTER:
                ret = convertTwitterMessage(sbnObj);
                break;

            case NEWS_SUITE:
                ret = convertNewsSuiteMessage(sbnObj);
                break;

            default:
                ret = convertDefaultMessage(sbnObj, arryActiveNotis);
                break;
        }

        return ret;
    }

    /**
     * In NotificationMessageItem, Information of the name of the sender, the contents, type is stored.
     *
     * @param sbn The notification object of android.
     * @param arryActiveNotis The list of active notification objects of android.
     * @return Informations of messages.
     */
    public NotificationMessageItem getMessageObject(final StatusBarNotification sbn,
                                                    final List<StatusBarNotification> arryActiveNotis)
    {
        // Resolves the type from the package name. It then wraps the notification and each active
        // notification, which costs one package-manager label lookup per wrapped entry.
        MsgType msgType = getMsgType(sbn.getPackageName());
        HostAppLog.d(LOG_TAG, "getMessageObject msgType:" + msgType);
        NotificationMessageItem msgItem = toNotifiedMsgItem(msgType, convToObj(sbn),
                                                            convToObjs(arryActiveNotis));
        return msgItem == null ? null : msgItem;
    }

    public MsgType getMsgType(final String packageName)
    {
        // Compares with equals against each constant's package in declaration order. A null
        // packageName matches nothing and yields DEFAULT.
        for (MsgType type : MsgType.values())
        {
            if (type.getPackageName().equals(packageName))
            {
                return type;
            }
        }
        return MsgType.DEFAULT;
    }

    public boolean isPrivacyProtectionTarget(final StatusBarNotification sbn)
    {
        // Every type except NEWS_SUITE, including DEFAULT for unknown packages, is treated as a
        // privacy protection target.
        return getMsgType(sbn.getPackageName()) != MsgType.NEWS_SUITE;
    }
}
