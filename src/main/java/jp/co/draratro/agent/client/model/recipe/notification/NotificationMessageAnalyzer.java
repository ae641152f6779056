/*
 * Classifies a status-bar notification by its package name and turns it into a NotifiedMsgItem, or
 * returns null when it should not be read. getMessageObject maps the package to a MsgType through
 * getMsgType, and toNotifiedMsgItem then picks one of three converters. The TWITTER converter
 * needs a non-blank title, text and ticker plus at least one action. The NEWS_SUITE converter
 * builds its content from the text-line extras. The default converter drops notifications that
 * duplicate entries in the supplied list of recent notifications. isPrivacyProtectionTarget reuses
 * the same package mapping, and the class keeps no state apart from its logger.
 */
package jp.co.draratro.agent.client.model.recipe.notification;

import android.app.Notification;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.List;
import java.util.Objects;

import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationMessageAnalyzer {
    private final Logger mLogger = LoggerFactory.getLogger(NotificationMessageAnalyzer.class);

    // Type name reported for "Twitter" messages
    private static final String TYPE_TWITTER = "TWITTER";
    // Type name reported for "News Suite" messages
    private static final String TYPE_NEWSSUITE = "NEWSSUITE";

    /**
     * Ties each recognised package name to a converter branch; getMsgType also returns DEFAULT for
     * any package that matches no constant.
     */
    public enum MsgType {
        DEFAULT(""),
        TWITTER("com.twitter.android"),
        NEWS_SUITE("com.draratro.nfx.app.sfrc");

        private final String mPackageName;

        MsgType(String packageName) {
            mPackageName = packageName;
        }

        /**
         * Get package name.
         *
         * @return Package name
         */
        public String getPackageName() {
            return mPackageName;
        }
    }

    /**
     * Convert Twitter message to NotifiedMsgItem.
     *
     * @param statusBarNotificationObject Twitter message
     * @return NotifiedMsgItem
     */
    private NotifiedMsgItem convertTwitterMessage(StatusBarNotificationObject statusBarNotificationObject) {
        Preconditions.checkNotNull(statusBarNotificationObject);

        Notification notification = statusBarNotificationObject.getNotification();

        String title = statusBarNotificationObject.getTitle();
        String text = statusBarNotificationObject.getText();
        // The ticker text is a CharSequence, so it is turned into a String only when present; a
        // missing ticker stays null and counts as blank in the check below.
        String tickerText = null;

        if (notification.tickerText != null) {
            tickerText = String.valueOf(notification.tickerText);
        }

        // All three strings must be non-blank, so one missing field is enough to drop the
        // notification.
        if (StringUtils.isBlank(title) || StringUtils.isBlank(text)
                || StringUtils.isBlank(tickerText)) {
            mLogger.warn("Not read. Contents empty. id={}, {}, {}, {}",
                    statusBarNotificationObject.getId(), title, text,
                    tickerText);
            return null;
        }

        // A title identical to the ticker text is treated as a system message and skipped, even
        // though both strings passed the blank check.
        if (title.equals(tickerText)) {
            mLogger.info("Not read. System message. id={}",
                    statusBarNotificationObject.getId());
            return null;
        }

        // Notifications without action buttons are dropped; an array that is present but empty is
        // handled the same as a missing one.
        if (notification.actions == null || notification.actions.length == 0) {
            mLogger.info("Not read. No action. id={}",
                    statusBarNotificationObject.getId());
            return null;
        }

        // The type is the fixed TYPE_TWITTER name rather than the package name that the default
        // converter uses.
        NotifiedMsgItem notifiedMsgItem = new NotifiedMsgItem(
                statusBarNotificationObject.getId(),
                statusBarNotificationObject.getPostTime(), title,
                text, TYPE_TWITTER, statusBarNotificationObject.getPackageAppName(), false);

        return notifiedMsgItem;
    }

    /**
     * Convert NewsSuite message to NotifiedMsgItem.
     *
     * @param statusBarNotificationObject NewsSuite message
     * @return NotifiedMsgItem
     */
    private NotifiedMsgItem convertNewsSuiteMessage(StatusBarNotificationObject statusBarNotificationObject) {
        Preconditions.checkNotNull(statusBarNotificationObject);

        Notification notification = statusBarNotificationObject.getNotification();

        String title = statusBarNotificationObject.getTitle();
        // Content comes from getText(notification), so joined EXTRA_TEXT_LINES take precedence
        // over the single EXTRA_TEXT, and the object's getText() is not used here.
        String content = getText(notification);

        if (StringUtils.isBlank(title) || StringUtils.isBlank(content)) {
            mLogger.warn("Not read. Contents empty. id={}, {}, {}",
                    statusBarNotificationObject.getId(), title, content);
            return null;
        }

        NotifiedMsgItem notifiedMsgItem = new NotifiedMsgItem(
                statusBarNotificationObject.getId(),
                statusBarNotificationObject.getPostTime(), title,
                content, TYPE_NEWSSUITE, statusBarNotificationObject.getPackageAppName(), false);

        return notifiedMsgItem;
    }

    /**
     * Convert default message to NotifiedMsgItem.
     *
     * @param statusBarNotificationObject Default message
     * @param statusBarNotificationObjectList StatusBarNotificationObject list
     * @return NotifiedMsgItem
     */
    private NotifiedMsgItem convertDefaultMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> statusBarNotificationObjectList) {
        // The list must be non-null on this path because isSameMessage iterates it without a
        // check.
        Preconditions.checkNotNull(statusBarNotificationObject);

        if (isSameMessage(statusBarNotificationObject, statusBarNotificationObjectList)) {
            return null;
        }

        // Unlike the other converters, the type field carries the raw package name, and there are
        // no blank checks on title or text.
        NotifiedMsgItem notifiedMsgItem = new NotifiedMsgItem(
                statusBarNotificationObject.getId(),
                statusBarNotificationObject.getPostTime(),
                statusBarNotificationObject.getTitle(),
                statusBarNotificationObject.getText(),
                statusBarNotificationObject.getPackageName(), statusBarNotificationObject.getPackageAppName(), false);

        return notifiedMsgItem;
    }

    /**
     * Returns true when an entry with the same package, title and text has a different post time,
     * or when a second such entry shares the post time. One same-time match, such as the
     * notification itself if the list contains it, is tolerated. Example: itself plus a copy 30 s
     * older gives true, while itself alone gives false.
     */
    private boolean isSameMessage(StatusBarNotificationObject statusBarNotificationObject, List<StatusBarNotificationObject> statusBarNotificationObjectList) {
        boolean afterNotify = false;

        for (StatusBarNotificationObject sb : statusBarNotificationObjectList) {
            // The entry's package name must be non-null; titles and texts go through
            // Objects.equals, so two null titles count as equal.
            if (sb.getPackageName().equals(statusBarNotificationObject.getPackageName())
                    && Objects.equals(sb.getTitle(), statusBarNotificationObject.getTitle())
                    && Objects.equals(sb.getText(), statusBarNotificationObject.getText())) {
                if (sb.getPostTime() != statusBarNotificationObject.getPostTime()) {
                    mLogger.debug("Not read. Same message. id={}, id={}", statusBarNotificationObject.getId(), sb.getId());
                    return true;
                }

                if (afterNotify == false) {
                    afterNotify = true;
                }
                else {
                    mLogger.debug("Not read. Many same messages. id={}, id={}", statusBarNotificationObject.getId(), sb.getId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Convert to NotifiedMsgItem.
     *
     * @param msgType message type
     * @param sbn NotificationMessage
     * @param statusBarNotificationObjectList StatusBarNotificationObject list
     * @return NotifiedMsgItem
     */
    private NotifiedMsgItem toNotifiedMsgItem(MsgType msgType, StatusBarNotificationObject sbn, List<StatusBarNotificationObject> statusBarNotificationObjectList) {
        Preconditions.checkNotNull(msgType);
        Preconditions.checkNotNull(sbn);

        NotifiedMsgItem message = null;

        switch (msgType) {
        case TWITTER:
            message = convertTwitterMessage(sbn);
            break;
        case NEWS_SUITE:
            message = convertNewsSuiteMessage(sbn);
            break;
        case DEFAULT:
        // The DEFAULT label shares the default branch, so any constant without its own case also
        // gets duplicate filtering.
        default:
            message = convertDefaultMessage(sbn, statusBarNotificationObjectList);
            break;
        }
        return message;
    }

    /**
     * Joins every non-blank line of EXTRA_TEXT_LINES, each followed by the system line separator,
     * so the result keeps a trailing separator. Example: ["a", " ", "b"] with "\n" gives "a\nb\n".
     * When there are no lines, or all of them are blank, the result falls back to EXTRA_TEXT,
     * which may itself be null.
     */
    private String getText(Notification notification) {
        String defLineSep = System.getProperty("line.separator");
        String defText = notification.extras.getString(Notification.EXTRA_TEXT);

        CharSequence[] lines = notification.extras
                .getCharSequenceArray(Notification.EXTRA_TEXT_LINES);

        String text = null;

        StringBuilder builder = new StringBuilder();

        if (lines != null) {

            for (CharSequence c : lines) {
                String line = String.valueOf(c);

                if (StringUtils.isNotBlank(line)) {
                    builder.append(line).append(defLineSep);
                }
            }

            // If every line was blank the builder is empty, and the blank check below then
            // switches to the fallback text.
            text = builder.toString();
        }

        if (StringUtils.isBlank(text)) {
            text = defText;
        }

        return text;
    }

    /**
     * Convert to NotifiedMessageItem.
     *
     * @param sbn NotificationMessage
     * @param statusBarNotificationObjectList StatusBarNotificationObject list
     * @return NotifiedMsgItem
     */
    public NotifiedMsgItem getMessageObject(StatusBarNotificationObject sbn, List<StatusBarNotificationObject> statusBarNotificationObjectList) {
        Preconditions.checkNotNull(sbn);

        MsgType msgType = getMsgType(sbn.getPackageName());

        NotifiedMsgItem message = toNotifiedMsgItem(msgType, sbn, statusBarNotificationObjectList);

        if (message == null) {
            return null;
        }
        return message;
    }

    /**
     * Get message type.
     *
     * @param packageName package name
     * @return message type
     */
    public MsgType getMsgType(String packageName) {
        // Linear scan over the constants; a null packageName never equals any constant's name, so
        // it yields DEFAULT.
        for (MsgType msgType : MsgType.values()) {
            if (msgType.getPackageName().equals(packageName)) {
                return msgType;
            }
        }
        return MsgType.DEFAULT;
    }

    /**
     * Check privacy protection target.
     *
     * @param sbm NotificationMessage
     */
    public boolean isPrivacyProtectionTarget(StatusBarNotificationObject sbm) {
        Preconditions.checkNotNull(sbm);

        MsgType msgType = getMsgType(sbm.getPackageName());
        // Every type except NEWS_SUITE is a privacy-protection target, so the caller skips all
        // other packages while protection is enabled.
        if (msgType != MsgType.NEWS_SUITE) {
            return true;
        }
        return false;
    }
}
