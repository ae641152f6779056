/*
 * Reports the result of a check-reply lookup. It pairs the required history item held by the base
 * class with a notified message, a notification id and a flag. All three are set together by the
 * public constructor and are only read afterwards.
 */
package com.draratro.csx.sagent.recipe.communication.reverse_invoker.r2;

import com.draratro.csx.sagent.recipe.communication.api.a2.history.CommunicationHistoryItem;
import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

/**
 * The check reply reverse invoker output definition class.
 */
public class CheckReplyLatestSocialMessageReverseInvokerOutput extends CommunicationReverseInvokerOutput {

    private NotifiedMsgItem mItem;
    private String mNotificationId;
    private boolean mHasLatestSocialMessage;

    /**
     * Leaves the message and id null and the flag false; only code inside this class can reach it.
     */
    private CheckReplyLatestSocialMessageReverseInvokerOutput(CommunicationHistoryItem communicationHistoryItem) {
        super(communicationHistoryItem);
    }

    public CheckReplyLatestSocialMessageReverseInvokerOutput(CommunicationHistoryItem communicationHistoryItem,
            NotifiedMsgItem msg, boolean hasLatestSocialMessage, String notificationId) {
        super(communicationHistoryItem);
        this.mItem = msg;
        this.mHasLatestSocialMessage = hasLatestSocialMessage;
        this.mNotificationId = notificationId;
    }

    public NotifiedMsgItem getItem() {
        return mItem;
    }

    public String getNotificationId() {
        return mNotificationId;
    }

    /**
     * Returns the flag exactly as given to the constructor, with no link to whether getItem or
     * getNotificationId returned null.
     */
    public boolean hasMessage() {
        return mHasLatestSocialMessage;
    }
}
