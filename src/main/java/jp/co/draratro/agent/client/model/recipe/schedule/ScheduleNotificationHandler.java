/*
 * Turns status-bar notifications that look like schedule reminders into notifiedMessageAlertType
 * events. exec stops when the notification feature is off or privacy protection is on. isMatch
 * then requires the "event" category on API 21 and later and rejects duplicates. A duplicate is an
 * entry from one of three schedule packages in the NotificationModel, with the same title once
 * Unicode bidirectional control characters are stripped, posted within the previous nine minutes.
 * Accepted notifications become a NotifiedMsgItem with a cleaned title, which is serialized into
 * the event.
 */
package jp.co.draratro.agent.client.model.recipe.schedule;

import android.os.Build;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder2;
import com.draratro.csx.sagent.recipe.common.api.event.EventExtraKeys;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleConfigKeys;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarEventHandler;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarEventList;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScheduleNotificationHandler extends StatusBarEventHandler {
    private final Logger mLogger = LoggerFactory.getLogger(ScheduleNotificationHandler.class);

    /**
     * Matches any single LRM, RLM, LRE, RLE, PDF, LRO or RLO control character, each of which
     * trimUnicodeBiDiCharacter removes.
     */
    private static final Pattern PATTERN_UNICODE_BIDI_CHARACTER
    	= Pattern.compile("(\u200E|\u200F|\u202A|\u202B|\u202C|\u202D|\u202E)");

    public ScheduleNotificationHandler(DialogConductorManager dcManager) {
        super(dcManager);
    }

    /**
     * Create Event.
     *
     * @param statusBarNotificationObject StatusBarNotificationObject
     * @return event Event
     */
    private Event createEvent(
            StatusBarNotificationObject statusBarNotificationObject) {

        NotifiedMsgItem notifiedMsgItem = createNotifiedMsgItem(statusBarNotificationObject);

        EventBuilder2 eb = new EventBuilder2(
                ScheduleConfigKeys.notifiedMessageAlertType);
        eb.withOption(EventExtraKeys.notificationIdKey,
                statusBarNotificationObject.getId());

        String data = serializeToString(notifiedMsgItem);

        eb.withOption(ScheduleConfigKeys.notifiedMessageAlartDataKey, data);
        return eb.build();
    }

    @Override
    protected NotifiedMsgItem createNotifiedMsgItem(StatusBarNotificationObject statusBarNotificationObject) {
        // A null title stays null and a non-null title is stripped of bidirectional controls; the
        // text is passed on unchanged and the package name serves as the type.
        return new NotifiedMsgItem(statusBarNotificationObject.getId(),
                statusBarNotificationObject.getPostTime(),
                statusBarNotificationObject.getTitle() == null ? null
                        : trimUnicodeBiDiCharacter(statusBarNotificationObject.getTitle()),
                statusBarNotificationObject.getText(),
                statusBarNotificationObject.getPackageName(),
                statusBarNotificationObject.getPackageAppName(), false);
    }

    /**
     * Check schedule.
     *
     * @param statusBarNotificationObject StatusBarNotificationObject
     * @return true if statusBarNotificationObject is schedule.
     */
    private boolean isMatch(StatusBarNotificationObject statusBarNotificationObject) {
        boolean ret = true;

        String packageName = statusBarNotificationObject.getPackageName();
        mLogger.trace(packageName);

        //キー「category」の値を参照できない場合は処理を実施
        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) >= Build.VERSION_CODES.LOLLIPOP) {
            String category = statusBarNotificationObject.getNotification().category;
            mLogger.trace(category);
            // Comparing from the literal handles a null category, which yields false.
            ret = "event".equals(category);
        }

        // The duplicate scan runs only for notifications that passed the category test; 9 * 60 *
        // 1000 is 540000 ms.
        if (ret) {
            // 同じtitleの予定が9分以内に存在する場合は取得しない。
            ret = !isSameTitleScheduleInTime(statusBarNotificationObject, 9 * 60 * 1000);
        }

        return ret;
    }

    /**
     * Check same title schedule in time.
     *
     * @param target StatusBarNotificationObject
     * @param millisecond millisecond
     * @return true if target is same title schedule in
     *         time.
     */
    private boolean isSameTitleScheduleInTime(
            StatusBarNotificationObject target, int millisecond) {

        // The scan covers every stored NOTIFICATION entry, not a list limited by time the way
        // NotificationRecipeHandler does it.
        NotificationModel mModel = (NotificationModel) getModel(ModelType.NOTIFICATION);

        String targetTitle = target.getTitle();

        // Null titles become empty strings, so two untitled reminders are treated as having the
        // same title.
        if(targetTitle == null) {
        	targetTitle = "";
        }

        targetTitle = trimUnicodeBiDiCharacter(targetTitle);

        for (NotificationObject no : mModel
                .getNotificationObjects(NotificationType.NOTIFICATION)) {

            // Entries of other NotificationObject types are skipped rather than cast.
            if (no instanceof StatusBarNotificationObject) {
                StatusBarNotificationObject statusBarNotificationObject = (StatusBarNotificationObject) no;

                // Only entries from the three schedule packages count, whatever package the target
                // itself comes from.
                if (isSchedule(statusBarNotificationObject)) {

                	String title = statusBarNotificationObject.getTitle();

                    if(title == null) {
                    	title = "";
                    }

                    title = trimUnicodeBiDiCharacter(title);

                    if(targetTitle.equals(title)) {
                        // Strict lower bound and no upper bound. Example: a target posted at
                        // 1000000 with 540000 ms matches entries posted after 460000, including
                        // later ones, but not one posted at exactly 460000.
                        if (statusBarNotificationObject.getPostTime() > target.getPostTime() - millisecond) {
                            // Identical post times are ignored, so the target does not match
                            // itself if the model holds it; any other entry with the very same
                            // time is ignored too.
                            if (statusBarNotificationObject.getPostTime() != target.getPostTime()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check schedule status bar notification object.
     *
     * @param statusBarNotificationObject StatusBarNotificationObject
     * @return true if the statusBarNotificationObject is schedule
     */
    private boolean isSchedule(StatusBarNotificationObject statusBarNotificationObject) {
        // Calling equals on each constant's package name means a null package on the notification
        // simply yields false.
        return (StatusBarEventList.SCHEDULE.getPackageName().equals(statusBarNotificationObject.getPackageName())
                || StatusBarEventList.GOOGLE_SCHEDULE.getPackageName().equals(statusBarNotificationObject
                        .getPackageName()) || StatusBarEventList.XPERIA_SCHEDULE
                        .getPackageName().equals(
                                statusBarNotificationObject.getPackageName()));
    }

    /**
     * Trim off unicode BiDi character from input string.
     * 
     * @param str string to be trimmed off
     * @return string of result
     */
    private String trimUnicodeBiDiCharacter(String str) {

        // str must be non-null; both callers replace a null title before calling.
        Matcher m = PATTERN_UNICODE_BIDI_CHARACTER.matcher(str);

        StringBuffer sb = new StringBuffer();

        while(m.find()) {
            m.appendReplacement(sb, "");
        }
        m.appendTail(sb);

        return sb.toString();
    }

    @Override
    public void exec(StatusBarNotificationObject statusBarNotificationObject) {
        if (isEnableNotificationFuncstion() == false) {
            return;
        }
        // Unlike NotificationRecipeHandler, enabled privacy protection blocks every schedule
        // notification, whatever its package.
        if (isEnablePrivacyProtection()) {
            return;
        }
        if (isMatch(statusBarNotificationObject)) {
            // generate event
            Event event = createEvent(statusBarNotificationObject);
            putEvent(event);
        }
    }
}
