/*
 * Turns messaging and mail status bar notifications into message-read events, batching bursts from
 * the same sender. exec builds a message item from the notification and recent notifications of
 * the same package, then applies the mail filter and the notification and privacy settings. It
 * hands accepted items to putEventAsync. The first message is put at once and starts a background
 * countdown of 50 ticks of 100 ms. Messages arriving during it merge into one pending item while
 * provider and sender repeat, extending the countdown while under 600 added ticks; the item is put
 * when the countdown ends or another sender arrives. A per-app MessageControlSetting table sets
 * the look-back window and, per API level, whether bodies are appended, overwritten or not held
 * pending.
 */
package jp.co.draratro.agent.client.model.recipe.communication;

import android.os.Build;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder2;
import com.draratro.csx.sagent.recipe.common.api.event.EventExtraKeys;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationKeys;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.message.SAgentMessageManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarEventHandler;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarEventList;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommunicationNotificationHandler extends StatusBarEventHandler {

    private final Logger mLogger = LoggerFactory.getLogger(CommunicationNotificationHandler.class);
    /**
     * Countdown length in ticks; runCountDownTimer sleeps 100 ms per tick, so 50 ticks is about 5
     * seconds.
     */
    private static final int COUNTDOWN_TIME = 50;
    /**
     * Cap on accumulated extension ticks (600 × 100 ms = 60 s); once mTotalWaitingTime reaches it,
     * continueCountDownTimer stops refilling the timer, so repeated merges cannot postpone the
     * pending event indefinitely.
     */
    private static final int COUNTDOWN_TIME_MAX = 600;
    /**
     * Read once at construction; MessageControlSetting.getUpdateType uses it to pick which of its
     * three update types applies.
     */
    private final int mApiLevel = Build.VERSION.SDK_INT;
    /**
     * Remaining ticks; zero means no countdown is running, which makes putEventAsync put the next
     * message immediately. Volatile because the countdown thread polls it outside the lock, while
     * decrements and refills happen under this object's lock.
     */
    private volatile int mCountdownTimer;
    /**
     * Extension ticks granted since the last reset, summed by continueCountDownTimer.
     */
    private int mTotalWaitingTime;
    /**
     * Notification and merged message waiting to be put when the countdown ends; both null when
     * nothing is pending. Set only by updateEventItem and cleared by putPendingEvent.
     */
    private StatusBarNotificationObject mPendingSbnObject;
    private NotifiedMsgItem mPendingMsgItem;

    // Update types per API level: below 21, 21 to 22, 23 and later
    private final List<MessageControlSetting> mMessageControlSettingList = Arrays.asList(
            new MessageControlSetting(StatusBarEventList.GOOGLE_SMS.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT, MessageControlSetting.BODY_OVERWRITE, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND),
            new MessageControlSetting(StatusBarEventList.XPERIA_SMS.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND),
            new MessageControlSetting(StatusBarEventList.HANGOUTS.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT, MessageControlSetting.BODY_OVERWRITE, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND),
            new MessageControlSetting(StatusBarEventList.LINE.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND),
            new MessageControlSetting(StatusBarEventList.FACEBOOK_MESSENGER.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT, MessageControlSetting.BODY_OVERWRITE, MessageControlSetting.BODY_OVERWRITE, MessageControlSetting.BODY_OVERWRITE),
            new MessageControlSetting(StatusBarEventList.WHATSAPP.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND, MessageControlSetting.BODY_APPEND),
            new MessageControlSetting(StatusBarEventList.DEFAULT_SMS.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE),
            new MessageControlSetting(StatusBarEventList.DEFAULT_SMS_M.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE),
            new MessageControlSetting(StatusBarEventList.GMAIL.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_MAIL, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE),
            new MessageControlSetting(StatusBarEventList.EMAIL.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_MAIL, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE),
            new MessageControlSetting(StatusBarEventList.XPERIA_EMAIL.getPackageName(), MessageControlSetting.SAME_MESSAGE_TIME_RANGE_MAIL, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE)
    );

    public CommunicationNotificationHandler(DialogConductorManager dialogConductorManager) {
        super(dialogConductorManager);
    }

    /**
     * Reduces a subject-like text to its first line after stripping leading reply/forward
     * prefixes, e.g. "Re: Fwd: Lunch\nSee you" becomes "Lunch". The pattern can match an empty
     * string, so find succeeds at index 0 and group(0) is everything before the first CR or LF;
     * text starting with a line break yields "".
     */
    private String adjustTextString(String text) {
        String replaceText = replaceSubjectAbbreviations(text);
        Pattern pattern = Pattern.compile("([^\n\r]*)");
        Matcher matcher = pattern.matcher(replaceText);
        if (matcher.find()) {
            replaceText = matcher.group(0);
        }
        return replaceText;
    }

    /**
     * check mail filter
     *
     * @param item message item
     * @return <li>true:message is to be read</li> <li>false:rejected by the mail filter</li>
     */
    private boolean checkMailFilter(NotifiedMsgItem item) {
        NotificationModel notificationModel = getModel(ModelType.NOTIFICATION);
        UserSettingModel userSettingModel = getModel(ModelType.USER_SETTING);
        String name = item.getName();
        String body = item.getBody();

        // Check only the application of the mail
        String[] mailApps = new String[]{
                StatusBarEventList.EMAIL.getPackageName(),
                StatusBarEventList.GMAIL.getPackageName(),
                StatusBarEventList.XPERIA_EMAIL.getPackageName()
        };
        // Non-mail providers pass unconditionally and leave no history; only the three mail
        // packages go through the filter below.
        int index = Arrays.asList(mailApps).indexOf(item.getProvider());
        if (index == -1) {
            return true;
        }

        boolean result = true;
        // The filter and the history see only the first line of the body with reply/forward
        // prefixes removed, not the full body.
        String filtersBody = adjustTextString(body);
        // With the filter switched on, a mail is read only if some entry matches, so an empty
        // filter list rejects every mail.
        if (userSettingModel.isMailFilter()) {
            if (matchFilter(name, filtersBody, userSettingModel.getMailFilterList())) {
                result = true;
            } else {
                result = false;
                mLogger.debug("Not read. Mail filter, id={}", item.getId());
            }
        }

        // History is recorded for every mail, including ones the filter just rejected; blank names
        // or bodies are skipped.
        if (StringUtils.isNotBlank(name)) {
            notificationModel.addMailNameHistory(name);
        }
        if (StringUtils.isNotBlank(filtersBody)) {
            notificationModel.addMailTextHistory(filtersBody);
        }

        return result;
    }

    /**
     * Refills a running countdown to its full length while fewer than COUNTDOWN_TIME_MAX ticks
     * have been added. The ticks already elapsed are added to the total first: with the timer at
     * 30, the total grows by 20 and the timer returns to 50. Once the total reaches 600 the timer
     * is left to run out.
     */
    private void continueCountDownTimer() {

        if (mTotalWaitingTime < COUNTDOWN_TIME_MAX) {
            mTotalWaitingTime = mTotalWaitingTime + COUNTDOWN_TIME - mCountdownTimer;
            mCountdownTimer = COUNTDOWN_TIME;
        }
    }

    /**
     * Merges a newly arrived message into the pending one: under BODY_APPEND the old and new
     * bodies are joined with the platform line separator, otherwise the new body replaces the old.
     * Every other field, including id and date, comes from the newer item.
     */
    private NotifiedMsgItem createNewNotifiedMsgItem(MessageControlSetting setting, NotifiedMsgItem oldItem, NotifiedMsgItem newItem) {

        int status = setting.getUpdateType();

        String body;
        if (status == MessageControlSetting.BODY_APPEND) {
            String lineSeparator = System.getProperty("line.separator");
            body = oldItem.getBody() + lineSeparator + newItem.getBody();
        } else {
            body = newItem.getBody();
        }

        NotifiedMsgItem item = new NotifiedMsgItem(
                newItem.getId(),
                newItem.getDate(),
                newItem.getName(),
                body,
                newItem.getProvider(),
                newItem.getProviderName(),
                newItem.isRead()
        );

        return item;
    }

    /**
     * Keeps only notifications posted by the given package, in their original order.
     */
    private List<StatusBarNotificationObject> filterPackageName(String provider, List<StatusBarNotificationObject> list) {
        List<StatusBarNotificationObject> result = new ArrayList<>();
        for (StatusBarNotificationObject sbnObject : list) {

            if (provider.equals(sbnObject.getPackageName())) {
                result.add(sbnObject);
            }
        }
        return result;
    }

    /**
     * Keeps only notifications posted strictly after postTime; one posted exactly at the boundary
     * is dropped.
     */
    private List<StatusBarNotificationObject> filterPostTime(long postTime, List<StatusBarNotificationObject> list) {
        List<StatusBarNotificationObject> result = new ArrayList<>();
        for (StatusBarNotificationObject sbnObject : list) {

            if (sbnObject.getPostTime() > postTime) {
                result.add(sbnObject);
            }
        }

        return result;
    }

    /**
     * Returns the first table entry whose provider equals the given package. Unknown packages get
     * a fallback with a zero time range and BODY_NOT_UPDATE for every API level, so they are never
     * held pending and getNotificationObjects keeps only notifications posted after the target.
     */
    private MessageControlSetting getMessageSetting(String provider) {
        for (MessageControlSetting setting : mMessageControlSettingList) {
            if (Objects.equals(provider, setting.getMessageProvider())) {
                return setting;
            }
        }
        return new MessageControlSetting("", 0L, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE, MessageControlSetting.BODY_NOT_UPDATE);
    }

    // Notifications of the same package posted within the time range before the target
    private List<StatusBarNotificationObject> getNotificationObjects(String provider, long targetPostTime) {

        MessageControlSetting setting = getMessageSetting(provider);
        NotificationModel notificationModel = getModel(ModelType.NOTIFICATION);
        List<StatusBarNotificationObject> list = notificationModel.getNotificationObjects(
                NotificationType.NOTIFICATION);

        // Filter package name
        list = filterPackageName(provider, list);

        long timeRange = 0;
        long timeDiff = targetPostTime - getMessageManager().getLastReplyMessageTime();
        // A negative difference, where the recorded reply time is later than the notification,
        // also takes the one-day branch.
        if (timeDiff < MessageControlSetting.SAME_MESSAGE_TIME_RANGE_SHORT) {
            // Within 10 seconds after a reply was sent, notifications of the past day are compared.
            timeRange = MessageControlSetting.SAME_MESSAGE_TIME_RANGE_1DAY;
        } else {
            timeRange = setting.getSameMessageTimeRange();
        }

        // Lower bound of the window: a mail posted at 1,000,000 with the 600,000 mail range keeps
        // same-package notifications posted after 400,000.
        long filterPostTime = targetPostTime - timeRange;
        list = filterPostTime(filterPostTime, list);

        return list;
    }

    /**
     * Filters match literally (Pattern.quote) as case-sensitive substrings: NAME filters against
     * the sender name, every other type against the first-line text. Returns true on the first hit
     * and false for an empty list.
     */
    private boolean matchFilter(String name, String text, List<CommunicationMailFilterData> mailFilterList) {
        for (CommunicationMailFilterData filterData : mailFilterList) {
            String patternText = Pattern.quote(filterData.getFilter());
            Pattern pattern = Pattern.compile(patternText);

            if (filterData.getFilterType().equals(CommunicationMailFilterData.FilterType.NAME)) {
                if (pattern.matcher(name).find()) {
                    return true;
                }
            } else {
                if (pattern.matcher(text).find()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Null from createEvent, as when nothing is pending, is skipped, so putPendingEvent with an
     * empty slot puts nothing.
     */
    private void putEvent(StatusBarNotificationObject sbnObject, NotifiedMsgItem msgItem) {

        Event event = createEvent(sbnObject, msgItem);
        if (event != null) {
            putEvent(event);
        }
    }

    /**
     * The first message is put at once and starts a background countdown that puts whatever is
     * pending when it ends. Timer and pending fields are shared with that thread under this
     * object's lock.
     */
    private synchronized void putEventAsync(StatusBarNotificationObject sbnObject, NotifiedMsgItem msgItem) {

        // Zero means no countdown is running: this message goes out immediately, and the new
        // thread flushes whatever becomes pending during the next 50 ticks.
        if (mCountdownTimer == 0) {
            // start countdown timer
            putEvent(sbnObject, msgItem);
            resetCountDownTimer();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    runCountDownTimer();
                    putPendingEvent();
                }
            }).start();
        } else {
            MessageControlSetting setting = getMessageSetting(msgItem.getProvider());

            // With a countdown running and a pendable provider, messages from the same provider
            // and sender keep merging into one pending item and extend the countdown without
            // clearing its total.
            if (setting.isAllowPending()) {
                // pending action
                boolean flag = updateEventItem(setting, sbnObject, msgItem);
                if (flag) {
                    continueCountDownTimer();
                    return;
                } else {
                    // On a different sender the old pending item is put first, which empties the
                    // slot, so the second updateEventItem call always stores the new message as
                    // pending and the countdown restarts below.
                    putPendingEvent();
                    updateEventItem(setting, sbnObject, msgItem);
                }
            } else {
                // put pending event and this event at once
                putPendingEvent();
                putEvent(sbnObject, msgItem);
            }

            // Refills the timer that the already running thread keeps counting; no second thread
            // is started on this path.
            resetCountDownTimer();
        }
    }

    /**
     * Runs on the countdown thread and from putEventAsync; the lock keeps the read, put and clear
     * of the two fields together against a concurrent merge.
     */
    private synchronized void putPendingEvent() {
        putEvent(mPendingSbnObject, mPendingMsgItem);
        mPendingSbnObject = null;
        mPendingMsgItem = null;
    }

    /**
     * Copies the item with its id replaced by "0" before serialization; createEvent carries the
     * real notification id as a separate option.
     */
    private NotifiedMsgItem removeId(NotifiedMsgItem msgItem) {
        return new NotifiedMsgItem("0", msgItem.getDate(), msgItem.getName(),
                msgItem.getBody(), msgItem.getProvider(), msgItem.getProviderName(),
                msgItem.isRead());
    }

    /**
     * Strips one or more leading reply/forward prefixes such as "Re:", "Fwd:", "AW:", "TR:" or
     * "WG:", case-insensitively, each followed by a colon and an optional space. "RE: FW: Agenda"
     * gives "Agenda"; blank input or text without a leading prefix is returned unchanged.
     */
    private String replaceSubjectAbbreviations(String subject) {
        if (StringUtils.isBlank(subject)) {
            return subject;
        }
        String abbreviation = null;
        Pattern pattern = Pattern.compile("(?i)^(R(e|\u00e9p?|IF|V|): ?|AW: ?|Fwd?: ?|TR: ?|WG: ?|I: ?)" +
                "(R(e|\u00e9p?|IF|V|): ?|AW: ?|Fwd?: ?|TR: ?|WG: ?|I: ?)*");
        Matcher matcher = pattern.matcher(subject);
        if (matcher.find()) {
            abbreviation = matcher.group();
        }

        if (StringUtils.isBlank(abbreviation)) {
            return subject;
        }

        // The match begins at index 0, so removing its first literal occurrence removes exactly
        // the leading prefixes.
        return subject.replaceFirst(Pattern.quote(abbreviation), "");
    }

    /**
     * Called under the lock from putEventAsync; clears the extension total as well as refilling
     * the timer.
     */
    private void resetCountDownTimer() {
        mTotalWaitingTime = 0;
        mCountdownTimer = COUNTDOWN_TIME;
    }

    /**
     * Runs on the countdown thread: one tick per 100 ms sleep, decremented under the lock so it
     * cannot interleave with a refill. An interrupt during sleep restores the flag, the next loop
     * check sees it and stops early, and the caller still flushes the pending item.
     */
    private void runCountDownTimer() {
        while (mCountdownTimer > 0) {

            if (Thread.interrupted()) {
                break;
            }

            try {
                Thread.sleep(100);
                synchronized (this) {
                    mCountdownTimer--;
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * event update, pending
     *
     * @param setting       message control setting
     * @param sbnItem       sbnItem
     * @param newItem       message item
     * @return <li>true:event updated</li> <li>false:pending</li>
     */
    private boolean updateEventItem(MessageControlSetting setting, StatusBarNotificationObject sbnItem, NotifiedMsgItem newItem) {

        // A pending item exists: merge only when provider and sender name both match, compared
        // null-tolerantly; otherwise return false and leave the pending item for the caller to
        // put.
        if (mPendingSbnObject != null && mPendingMsgItem != null) {
            if (Objects.equals(mPendingMsgItem.getProvider(), newItem.getProvider())
                    && Objects.equals(mPendingMsgItem.getName(), newItem.getName())) {
                mPendingSbnObject = sbnItem;
                mPendingMsgItem  = createNewNotifiedMsgItem(setting, mPendingMsgItem, newItem);
                return true;
            } else {
                return false;
            }
        } else {
            // Empty slot: the message becomes pending unchanged.
            mPendingSbnObject = sbnItem;
            mPendingMsgItem = newItem;
            return true;
        }
    }

    /**
     * Builds the notified-message-read event, or returns null if either argument is null. The
     * item, with its id zeroed, is serialized into the data option; further options carry the
     * body-only flag as SETTING_ENABLE or SETTING_DISABLE, the last reply time as a decimal
     * string, the last reply recipient name and the notification id.
     */
    public Event createEvent(StatusBarNotificationObject sbnObject, NotifiedMsgItem msgItem) {

        if (sbnObject == null || msgItem == null) {
            return null;
        }

        SAgentMessageManager messageManager = getMessageManager();

        NotifiedMsgItem modifiedMsgItem = removeId(msgItem);
        String jsonString = serializeToString(notifiedMsgItemFilter(modifiedMsgItem));
        boolean readBodyOnlyMessage = new CommunicationMessageAnalyzer().isReadBodyOnlyMessage(sbnObject);
        String lastMsgSendTime = Long.toString(messageManager.getLastReplyMessageTime());
        String lastMsgSendToNameKey = messageManager.getLastReplyMessageToName();

        EventBuilder2 eventBuilder2 = new EventBuilder2(CommunicationKeys.notifiedMessageReadType);
        eventBuilder2.withOption(CommunicationKeys.notifiedMessageReadDataKey, jsonString);
        eventBuilder2.withOption(CommunicationKeys.notifiedMessageReadBodyOnlyType,
                readBodyOnlyMessage ?
                        "SETTING_ENABLE" : "SETTING_DISABLE");
        eventBuilder2.withOption(CommunicationKeys.lastMsgSendTimeKey, lastMsgSendTime);
        eventBuilder2.withOption(CommunicationKeys.lastMsgSendToNameKey, lastMsgSendToNameKey);
        eventBuilder2.withOption(EventExtraKeys.notificationIdKey, sbnObject.getId());

        return eventBuilder2.build();
    }

    @Override
    public void exec(StatusBarNotificationObject sbnObject) {

        CommunicationMessageAnalyzer analyzer = new CommunicationMessageAnalyzer();
        List<StatusBarNotificationObject> list = getNotificationObjects(sbnObject.getPackageName(),
                sbnObject.getPostTime());
        // The analyzer derives the message from this notification plus the same-package
        // notifications in the window; a null result means nothing readable and no event.
        NotifiedMsgItem messageItem = analyzer.getMessageObject(sbnObject, list);
        if (messageItem != null) {
            // The mail filter runs before the setting checks, so mail history is recorded even
            // when the notification function is off or privacy protection is on.
            boolean filterCheck = checkMailFilter(messageItem);
            if (filterCheck
                    && isEnableNotificationFuncstion()
                    && !isEnablePrivacyProtection()) {

                mLogger.debug("New message is read item. Id={}", sbnObject.getId());
                putEventAsync(sbnObject, messageItem);
            } else {
                mLogger.debug("New message is not read item. Id={}, Func={}, Privacy={}",
                        sbnObject.getId(), isEnableNotificationFuncstion(), isEnablePrivacyProtection());
            }
        } else {
            mLogger.debug("New message is not read item. Id={}", sbnObject.getId());
        }
    }

    /**
     * Per-app control entry: package name, the look-back window used by getNotificationObjects,
     * and three update types indexed by API level band. Non-static so getUpdateType can read the
     * outer mApiLevel.
     */
    private class MessageControlSetting {

        public static final long SAME_MESSAGE_TIME_RANGE_SHORT = 10000;         // 10 seconds
        public static final long SAME_MESSAGE_TIME_RANGE_MAIL = 600000;         // 10 minutes
        public static final long SAME_MESSAGE_TIME_RANGE_1DAY = 86400000;       // 1 day

        // Message update type
        public static final int BODY_NOT_UPDATE = 0;
        public static final int BODY_APPEND = 1;
        public static final int BODY_OVERWRITE = 2;

        private final String mMessageProvider;
        private final long mSameMessageTimeRange;
        private final int[] mMessageUpdateType;

        /**
         * itemsConfig must hold at least three values, for API below 21, 21 to 22, and 23 or
         * later, because getUpdateType indexes them directly.
         */
        public MessageControlSetting(String provider, long timeRange, int ...itemsConfig) {
            mMessageProvider = provider;
            mSameMessageTimeRange = timeRange;
            mMessageUpdateType = itemsConfig;
        }

        public String getMessageProvider() {
            return mMessageProvider;
        }

        public long getSameMessageTimeRange() {
            return mSameMessageTimeRange;
        }

        public int getUpdateType() {
            if (mApiLevel >= 23) {
                return mMessageUpdateType[2];
            } else if (mApiLevel >= 21) {
                return mMessageUpdateType[1];
            } else {
                return mMessageUpdateType[0];
            }
        }

        /**
         * Only providers whose update type for this API level appends or overwrites may be held
         * pending; BODY_NOT_UPDATE makes putEventAsync flush the pending item and put the new one
         * immediately.
         */
        public boolean isAllowPending() {
            return getUpdateType() != BODY_NOT_UPDATE;
        }
    }
}
