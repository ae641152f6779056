/*
 * Handles each incoming status-bar notification for reading. exec stops when the notification
 * feature is off, or when privacy protection is on and the analyzer marks the package as a target.
 * Otherwise it collects recently posted notifications from the NotificationModel and asks
 * NotificationMessageAnalyzer for a NotifiedMsgItem. A non-null item is filtered, serialized and
 * sent with the notification id in a readNotificationAction event through putEvent, while a null
 * item is only logged.
 */
package jp.co.draratro.agent.client.model.recipe.notification;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder2;
import com.draratro.csx.sagent.recipe.common.api.event.EventExtraKeys;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarEventHandler;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;
import jp.co.draratro.agent.recipe.notification.keys.NotificationKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationRecipeHandler extends StatusBarEventHandler {
    private final Logger mLogger = LoggerFactory.getLogger(NotificationRecipeHandler.class);

    public NotificationRecipeHandler(DialogConductorManager dcManager) {
        super(dcManager);
    }

    /**
     * Get StatusBarNotificationObject list.
     *
     * @return statusBarNotificationObjectList StatusBarNotificationObject list
     */
    private List<StatusBarNotificationObject> getNotificationObjects(long messageTime) {
        // The NOTIFICATION model must be a NotificationModel; its list is read as a raw List and
        // cast per element below.
        NotificationModel nm = (NotificationModel) getModel(ModelType.NOTIFICATION);
        List list = nm.getNotificationObjects(NotificationType.NOTIFICATION);
        List<StatusBarNotificationObject> statusBarNotificationObjectList = new ArrayList<>();

        // get statusbar notification objects posted within a minute.
        long InTime = messageTime - (60 * 1000);

        // Every element must be a StatusBarNotificationObject, otherwise the unchecked cast fails
        // while iterating.
        for (StatusBarNotificationObject sb : (List<StatusBarNotificationObject>) list) {
            // The comparison is strict and has no upper bound. Example: messageTime 100000 gives a
            // cutoff of 40000, so an entry posted at 40000 is excluded, while 40001 and anything
            // posted after messageTime are kept.
            if (sb.getPostTime() > InTime) {
                statusBarNotificationObjectList.add(sb);
            }
        }

        return statusBarNotificationObjectList;
    }

    /**
     * Create Event.
     *
     * @param statusBarNotificationObject StatusBarNotificationObject
     * @param notifiedMsgItem NotifiedMessageItem
     * @return event Event
     */
    public Event createEvent(StatusBarNotificationObject statusBarNotificationObject, NotifiedMsgItem notifiedMsgItem) {

        EventBuilder2 eb = new EventBuilder2(
                NotificationKeys.readNotificationAction);
        eb.withOption(EventExtraKeys.notificationIdKey,
                statusBarNotificationObject.getId());

        // The filter runs before serialization, so the event carries the filtered item;
        // reassigning the parameter leaves the caller's reference untouched.
        notifiedMsgItem = notifiedMsgItemFilter(notifiedMsgItem);

        String data = serializeToString(notifiedMsgItem);

        eb.withOption(NotificationKeys.notifiedDataKey,
                data);

        return eb.build();
    }

    @Override
    public void exec(StatusBarNotificationObject statusBarNotificationObject) {
        if (isEnableNotificationFuncstion() == false) {
            return;
        }

        NotifiedMsgItem notifiedMsgItem = null;
        NotificationMessageAnalyzer nma = new NotificationMessageAnalyzer();

        // Privacy protection check.
        if (nma.isPrivacyProtectionTarget(statusBarNotificationObject)) {
            if (isEnablePrivacyProtection()) {
                return;
            }
        }

        // The one-minute window is measured from the notification's own post time, not from the
        // current time; this list feeds the default converter's duplicate check.
        List<StatusBarNotificationObject> statusBarnotificationObjectList = getNotificationObjects(statusBarNotificationObject.getPostTime());
        notifiedMsgItem = nma.getMessageObject(statusBarNotificationObject, statusBarnotificationObjectList);

        if (notifiedMsgItem != null) {

            mLogger.info("New message is read item. Id={}", statusBarNotificationObject.getId());

            // generate event if read item
            Event event = createEvent(statusBarNotificationObject, notifiedMsgItem);

            // Events are posted only for notifications the analyzer accepted.
            putEvent(event);

        }
        else {
            mLogger.info("New message is not read item. Id={}", statusBarNotificationObject.getId());
        }
    }
}
