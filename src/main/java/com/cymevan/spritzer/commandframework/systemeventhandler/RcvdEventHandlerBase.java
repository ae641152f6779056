/*
 * Base Handler bound to the framework's shared handler thread, carrying the numeric event id that
 * each subclass sets in its constructor.
 */
package com.cymevan.spritzer.commandframework.systemeventhandler;

import android.os.Handler;

import com.cymevan.spritzer.commandframework.CommandFramework;

public class RcvdEventHandlerBase extends Handler {

    protected short event_id;

    public RcvdEventHandlerBase() {
        // Every subclass's handleMessage runs on this looper's thread, not the caller's, so the
        // framework's handler thread must exist before any handler is built.
        super(CommandFramework.getHandlerThread().getLooper());
    }

    public short getEventID() {
        return event_id;
    }
}
