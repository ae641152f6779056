/*
 * Decides whether a notification object is an intent action this client reacts to. isMatch accepts
 * only IntentActionNotificationObject instances and reads the string-list extra stored under
 * EXTRA_STRING_ARRAY_LIST_PARAM. It then passes that list to isTargetEvent, which treats element 0
 * as the recipe and element 1 as the command. That pair is compared against every
 * IntentActionEventList constant, and the object matches if any constant matches.
 */
package jp.co.draratro.agent.client.model.notification.intent;

import com.draratro.csx.sagent.common.util.common.StringUtils;

import java.util.List;

import jp.co.draratro.agent.client.model.ModelProvider;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationCondition;
import jp.co.draratro.agent.client.model.notification.common.NotificationObject;

/**
 * Notification Condition of intent action.
 */
public class IntentActionNotificationCondition extends BaseNotificationCondition {

    /**
     * Intent extra key under which the recipe and command list is stored; the handler reads the
     * same key.
     */
    public static final String EXTRA_STRING_ARRAY_LIST_PARAM = "com.draratro.csx.sagent.client.action.STRING_ARRAY_LIST_PARAM";

    public IntentActionNotificationCondition(ModelProvider modelProvider) {
        super(modelProvider);
    }

    /**
     * Only the first two elements are checked and any further ones are ignored, so [COMMUNICATION,
     * REPLY, x] matches REPLY_SNS. [COMMUNICATION] or [COMMUNICATION, " "] is rejected before any
     * enum constant is consulted.
     */
    private boolean isTargetEvent(List<String> intentExtraParamList) {
        if (intentExtraParamList.size() < 2) {
            return false;
        }
        String recipe = intentExtraParamList.get(0);
        String command = intentExtraParamList.get(1);
        if (StringUtils.isBlank(recipe) || StringUtils.isBlank(command)) {
            return false;
        }
        // Verify matches
        IntentActionEventList[] targetEventList = IntentActionEventList.values();
        for (IntentActionEventList item : targetEventList) {
            if (item.isMatch(recipe, command)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isMatch(NotificationObject object) {
        if (!(object instanceof IntentActionNotificationObject)) {
            return false;
        }
        IntentActionNotificationObject intentActionObject = (IntentActionNotificationObject) object;
        // Android returns null when the extra is absent, so null is checked before isEmpty.
        List<String> intentExtraParamList = intentActionObject.getStringArrayListExtra(EXTRA_STRING_ARRAY_LIST_PARAM);
        // An empty list stops here; isTargetEvent's size check would also reject it.
        if (intentExtraParamList == null || intentExtraParamList.isEmpty()) {
            return false;
        } else if (!isTargetEvent(intentExtraParamList)) {
            return false;
        }

        return true;
    }
}
