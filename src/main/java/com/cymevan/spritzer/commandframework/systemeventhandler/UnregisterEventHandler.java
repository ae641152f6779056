/*
 * Reports whether event unregistration succeeded, reading the outcome from arg2, and logs instead
 * when no callback was given.
 */
package com.cymevan.spritzer.commandframework.systemeventhandler;

import android.os.Message;

import com.cymevan.spritzer.commandframework.util.CmdFwLog;

public class UnregisterEventHandler extends RcvdEventHandlerBase {
    public interface NotifyUnregisterEvents {
        public void notifyUnregisterEvents(boolean success);
    }

    NotifyUnregisterEvents mNotify = null;

    public UnregisterEventHandler(NotifyUnregisterEvents a) {
        event_id = 0x0003;
        mNotify = a;
    }

    @Override
    public void handleMessage(Message msg) {

        if (mNotify != null) {
            // Any nonzero arg2 counts as success; only 0 gives false.
            mNotify.notifyUnregisterEvents(msg.arg2 == 0 ? false : true);
        } else {
            CmdFwLog.d("Handler", "Does not create an instance.");
        }
    }
}
