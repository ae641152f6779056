/*
 * Turns connection state messages into onConnected or onDisconnected calls, choosing by msg.what
 * and ignoring any payload.
 */
package com.cymevan.spritzer.commandframework.systemeventhandler;

import android.os.Message;

public class ConnectionEventHandler extends RcvdEventHandlerBase {
    public interface ConnectionEvent {
        public void onConnected();
        public void onDisconnected();
    }

    ConnectionEvent mEvent = null;

    public ConnectionEventHandler(ConnectionEvent listener) {
        event_id = 0x0301;
        mEvent = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // msg.what: 0 = disconnected, 1 = connected
        switch(msg.what) {
            // The listener is not null-checked, so it must be non-null whenever what is 0 or 1, or
            // a NullPointerException is thrown.
            case 0:
                mEvent.onDisconnected();
                break;
            case 1:
                mEvent.onConnected();
                break;
            // Any other what value is ignored.
            default:
                break;
        }
    }
}
