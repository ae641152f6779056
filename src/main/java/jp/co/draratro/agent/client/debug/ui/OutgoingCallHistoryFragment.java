/*
 * Outgoing-call variant of the call history debug list: it only supplies the OUTGOING type, and
 * loading and display come from the base class.
 */
package jp.co.draratro.agent.client.debug.ui;

import com.draratro.csx.sagent.recipe.communication.api.a2.history.PhoneCallHistoryItem;

public class OutgoingCallHistoryFragment extends AbstractCallHistoryFragment {

    @Override
    protected PhoneCallHistoryItem.PhoneCallHistoryType getPhoneCallHistoryType() {
        return PhoneCallHistoryItem.PhoneCallHistoryType.OUTGOING;
    }
}
