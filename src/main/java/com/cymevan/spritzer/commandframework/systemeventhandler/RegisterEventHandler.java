/*
 * Reports whether event registration succeeded, reading the outcome from arg2, and logs instead
 * when no callback was given.
 */
package com.cymevan.spritzer.commandframework.systemeventhandler;

import android.os.Message;

import com.cymevan.spritzer.commandframework.util.CmdFwLog;

public class RegisterEventHandler extends RcvdEventHandlerBase {
    public interface NotifyRegisterEvents  {
        public void notifyRegisterEvents(boolean success);
    }

    NotifyRegisterEvents mNotify = null;

    public RegisterEventHandler(NotifyRegisterEvents a) {
        event_id = 0x0002;
        mNotify = a;
    }

    @Override
    public void handleMessage(Message msg) {

        if (mNotify != null) {
            // Any nonzero arg2 counts as success: 1 and -1 both give true, and only 0 gives false.
            mNotify.notifyRegisterEvents(msg.arg2 == 0 ? false : true);
        } else {
            CmdFwLog.d("Handler", "Does not create an instance.");
        }
    }
}
