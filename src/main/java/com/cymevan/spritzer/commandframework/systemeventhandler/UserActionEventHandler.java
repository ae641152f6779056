/*
 * Parses a decimal text payload into an int key event and passes it to onAction, skipping messages
 * whose arg1 is 0.
 */
package com.cymevan.spritzer.commandframework.systemeventhandler;

import android.os.Message;

public class UserActionEventHandler extends RcvdEventHandlerBase {

    public interface NotifyUserActionEvent {
        public void onAction(int keyevt);
    }

    NotifyUserActionEvent mNotify = null;

    public UserActionEventHandler(NotifyUserActionEvent cb) {
        event_id = 0x0201;
        mNotify = cb;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.arg1 != 0 && mNotify != null) {
            // The payload must be plain decimal text: "12" gives 12, while "12\r" or an empty
            // payload throws NumberFormatException on the handler thread.
            Integer evt = Integer.valueOf(new String((byte[])(msg.obj)));
            mNotify.onAction(evt);
        }
    }
}
