/*
 * Reacts to intent-action notifications by turning the recipe and command carried in the intent's
 * string-list extra into an agent event. onReceiveNotification ignores every other notification
 * type. It fetches the stored intent object from the notification model by event value and drops
 * short or blank parameter lists. Only for the REPLY_SNS pair does it build a communication reply
 * event and hand it to putEvent.
 */
package jp.co.draratro.agent.client.model.notification.intent;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder2;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationKeys;

import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationHandler;
import jp.co.draratro.agent.client.model.notification.common.NotificationEventValue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * When handling your own original pattern of reactive
 * IntentActionEventList Register a constant to
 * Please add implementation to onReceiveNotification () at the same time.
 */

/**
 * Notification Handler of intent action.
 */
public class IntentActionNotificationHandler extends BaseNotificationHandler {
    private final Logger mLogger = LoggerFactory.getLogger(IntentActionNotificationHandler.class);

    public IntentActionNotificationHandler(DialogConductorManager dialogConductorManager) {
        super(dialogConductorManager);
    }

    /**
     * Get a list of reaction parameter from intent object.
     *
     * @return list of intent extra parameter
     */
    private List<String> getIntentExtraParamList(NotificationEventValue eventValue) {
        NotificationModel notificationModel = getModel(ModelType.NOTIFICATION);
        // The cast needs the model to have stored an IntentActionNotificationObject for this
        // value; onReceiveNotification checks the type before calling this.
        IntentActionNotificationObject intentActionObject = (IntentActionNotificationObject) notificationModel.getNotificationObject(eventValue);
        List<String> strList = intentActionObject.getStringArrayListExtra(IntentActionNotificationCondition.EXTRA_STRING_ARRAY_LIST_PARAM);
        return strList;
    }

    /**
     * Filtering intent parameter list.
     *
     * @return Returns an empty list when an abnormal list is received
     */
    private List<String> invalidParamfilter(List<String> intentParamList) {
        // This is stricter than the condition, which checks only the first two elements. Fewer
        // than two entries, or a blank entry anywhere, gives an empty list; for example
        // [COMMUNICATION, REPLY, ""] passes the condition but is rejected here.
        if (intentParamList.size() < 2) {
            return Collections.emptyList();
        }
        for (String item : intentParamList) {
            if (StringUtils.isBlank(item)) {
                return Collections.emptyList();
            }
        }
        return intentParamList;
    }

    public void onReceiveNotification(NotificationEventValue eventValue) {
        mLogger.debug("onReceiveNotification");
        if (eventValue.getType() != NotificationType.INTENT_ACTION) {
            return;
        }
        // Verify parameter
        List<String> intentExtraParamList = getIntentExtraParamList(eventValue);
        intentExtraParamList = invalidParamfilter(intentExtraParamList);
        // Empty means the list was rejected, because the filter either returns the input unchanged
        // or returns an empty list.
        if (intentExtraParamList.isEmpty()) {
            return;
        }
        String recipe = intentExtraParamList.get(0);
        String command = intentExtraParamList.get(1);
        mLogger.debug("recipe = {}, command = {}", recipe, command);
        // Verify matches
        if (IntentActionEventList.REPLY_SNS.isMatch(recipe, command)) {
            // The event carries no options, only the reply event type.
            EventBuilder2 event = new EventBuilder2(CommunicationKeys.notifiedMessageReplyType);
            putEvent(event.build());
        }
    }
}
