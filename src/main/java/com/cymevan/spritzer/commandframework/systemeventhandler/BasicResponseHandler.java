/*
 * Stores a result callback and a caller-chosen event id for a response event; the handleMessage
 * shown ignores every message, so mNotify is not called from here.
 */
package com.cymevan.spritzer.commandframework.systemeventhandler;

import android.os.Message;

public class BasicResponseHandler extends RcvdEventHandlerBase {

    public interface NotifyResult {
        public void notifyResult(int result);
    }

    NotifyResult mNotify = null;

    /**
     * Unlike the other subclasses, which fix event_id themselves, this one takes the id from the
     * caller.
     */
    public BasicResponseHandler(NotifyResult c, short event_id) {
        this.event_id = event_id;
        mNotify = c;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
