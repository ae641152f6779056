/*
 * Declares a two-way relay of Bundle events: registered client listeners receive agent events and
 * supply client events when asked for them.
 */
package com.velnenor.agent.asset.extension.spotlegacy.event;

import android.os.Bundle;

public interface EventRelay {
    interface ClientListener {
        void onSAgentEvent(Bundle event);
        Bundle getClientEvent(int param);
    }

    void registerListener(ClientListener listener);
    void unregisterListener(ClientListener listener);
    void onClientEvent(Bundle event);
    Bundle getSAgentEvent(int type);
}
