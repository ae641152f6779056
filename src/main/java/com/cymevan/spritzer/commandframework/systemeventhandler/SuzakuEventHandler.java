/*
 * Receives raw reply bytes for one command string, turns them into text, keeps only the part
 * before the first carriage return and passes it to a callback. SuzakuEventDispatcher finds this
 * handler through getCommand and posts the bytes to it.
 */
package com.cymevan.spritzer.commandframework.systemeventhandler;

import android.os.Handler;
import android.os.Message;

import com.cymevan.spritzer.commandframework.CommandFramework;

public class SuzakuEventHandler extends Handler {
    public interface NotifySuzakuResponse {
        public void notifySuzakuResponse(String name);
    }

    /**
     * Map key under which SuzakuEventDispatcher registers this handler.
     */
    private String mCommand = null;
    private NotifySuzakuResponse mNotify = null;

    public SuzakuEventHandler(String command, NotifySuzakuResponse notify) {
        super(CommandFramework.getHandlerThread().getLooper());
        mCommand = command;
        mNotify = notify;
    }

    public String getCommand() {
        return mCommand;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mNotify != null) {
            String result = new String((byte[])(msg.obj));
            /* remove CR(0x0d) code */
            String[] fields = result.split("\r", -1);
            // Because split is called with a limit of -1, fields[0] always exists: "OK\r" passes
            // "OK", text without a carriage return is passed whole, and an empty payload passes
            // "".
            mNotify.notifySuzakuResponse(fields[0]);
        }
    }
}
