/*
 * Builds one SAgentMessageManager from the given context at construction and returns that same
 * instance from every getMessageManager call.
 */
package jp.co.draratro.agent.client.apps;

import android.content.Context;

import jp.co.draratro.agent.client.model.message.SAgentMessageManager;

public class MessageManagerHolder {
    private SAgentMessageManager mMessageManager;

    public MessageManagerHolder(final Context context) {
        mMessageManager = new SAgentMessageManager(context);
    }

    public SAgentMessageManager getMessageManager() {
        return mMessageManager;
    }
}
