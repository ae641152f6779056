/*
 * Routes received packets to Android Handlers through a singleton map keyed by command id. Each id
 * holds one handler, and registering again replaces the old handler and returns it. dispatchEvent
 * packs the id, the body size, an error flag (1 or 0) and the body into a Message. Connection
 * events go to the handler under EVENT_CONNECTION, with the type as what. Packets whose id has no
 * handler are dropped.
 */
package com.cymevan.spritzer.commandframework;

import android.os.Handler;
import android.os.Message;

import com.cymevan.spritzer.commandframework.systemeventhandler.RcvdEventHandlerBase;

import java.util.HashMap;

public class EventDispatcher {

    static EventDispatcher mInstance;
    HashMap<Short, Handler> handler_map = new HashMap<Short, Handler>();

    EventDispatcher() {

    }

    public static synchronized EventDispatcher getDispatcher() {
        if (mInstance == null) {
            mInstance = new EventDispatcher();
        }
        return mInstance;
    }

    public void dispatchConnectionEvent(int type) {
        Handler mHandler = handler_map.get(CommandIds.EVENT_CONNECTION);
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = type;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Dispatch received event to registed event handler related to specific
     * command id
     * 
     * @param header
     *            packet header from hardware. it includes command id
     * @param body
     *            body data from hardware,received packet
     */
    public void dispatchEvent(CmdFWPacketHeader header, byte[] body) {
        // The header's command id already has its flag bits stripped, so replies and events with
        // the same id reach the same handler.
        Handler mHandler = handler_map.get(header.getCommandID());
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = header.getCommandID();
            msg.arg1 = header.getBodySize();
            // Handlers tell an error response apart by arg2 == 1.
            msg.arg2 = header.isErrorRes() ? 1 : 0;
            msg.obj = body;
            mHandler.sendMessage(msg);
        }
    }

    public synchronized Handler registEvnetHandler(RcvdEventHandlerBase eventhandler) {
        // The key comes from the handler's own getEventID.
        return handler_map.put(eventhandler.getEventID(), eventhandler);
    }

    public synchronized Handler registEvnetHandler(short cmdid, Handler eventhandler) {
        return handler_map.put(cmdid, eventhandler);
    }

    public synchronized Handler unregistEvnetHandler(RcvdEventHandlerBase eventhandler) {
        if (eventhandler != null) {
            return handler_map.remove(eventhandler.getEventID());
        } else {
            return null;
        }
    }

    public synchronized Handler unregistEvnetHandler(short cmdid) {
        return handler_map.remove(cmdid);
    }
}
