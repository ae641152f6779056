/*
 * Routes incoming command packets to handlers through a process-wide singleton. Each packet's
 * command string is looked up in a map, and the payload bytes are posted as a Message to the
 * matching Handler's thread. Registering a second handler for the same command replaces the first.
 */
package com.cymevan.spritzer.commandframework;

import android.os.Handler;
import android.os.Message;

import com.cymevan.spritzer.commandframework.systemeventhandler.SuzakuEventHandler;

import java.util.HashMap;

public class SuzakuEventDispatcher {
    private static SuzakuEventDispatcher sInstance = null;
    private HashMap<String, Handler> mHandlerMap;

    private SuzakuEventDispatcher() {
        mHandlerMap = new HashMap<String, Handler>();
    }

    public static synchronized SuzakuEventDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new SuzakuEventDispatcher();
        }
        return sInstance;
    }

    /**
     * Keyed by the handler's getCommand value; returns the handler previously registered for that
     * key, or null if there was none.
     */
    public synchronized Handler registerEventHandler(SuzakuEventHandler handler) {
        return mHandlerMap.put(handler.getCommand(), handler);
    }

    public void dispatchEvent(CmdSuzakuPacketHeader header, byte[] data) {
        Handler entry = mHandlerMap.get(header.getCommand());
        // A packet whose command has no registered handler is dropped silently. Only obj is set,
        // so what, arg1 and arg2 arrive as 0.
        if (entry != null) {
            Message m = new Message();
            m.obj = data;
            entry.sendMessage(m);
        }
    }
}
