/*
 * Forwards every message for this event to a no-argument completion callback, ignoring the message
 * contents; it does nothing when no callback was given.
 */
package com.cymevan.spritzer.commandframework.systemeventhandler;

import android.os.Message;

public class FinishUpdateHandler extends RcvdEventHandlerBase {

    public interface NotifyFinishUpdate {
        public void notifyFinishUpdate();
    }

    NotifyFinishUpdate mNotify = null;

    public FinishUpdateHandler(NotifyFinishUpdate a) {
        event_id = 0x0011;
        mNotify = a;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mNotify != null) {
            mNotify.notifyFinishUpdate();
        }
    }
}
