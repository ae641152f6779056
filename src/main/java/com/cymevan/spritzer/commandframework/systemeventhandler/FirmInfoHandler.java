/*
 * Converts firmware version event payloads into a String and reports them with a completeness flag
 * taken from arg2.
 */
package com.cymevan.spritzer.commandframework.systemeventhandler;

import android.os.Message;

import com.cymevan.spritzer.commandframework.util.CmdFwLog;

/**
 * Handler for firmware version events from command-framework.
 */
public class FirmInfoHandler extends RcvdEventHandlerBase {
    public interface NotifyFirmVersion  {
        public void notifyFirmVersion(String version, boolean is_incomplete);
    }

    NotifyFirmVersion mNotify = null;

    public FirmInfoHandler(NotifyFirmVersion a) {
        event_id = 0x0000;
        mNotify = a;
    }

    @Override
    public void handleMessage(Message msg) {

        // A zero arg1 is treated as no payload. The log line is written both in that case and when
        // the callback is null.
        if (msg.arg1 != 0 && mNotify != null) {
            // Decodes the bytes with the platform default charset.
            String version = new String((byte[])(msg.obj));
            // An arg2 of 0 marks the version as incomplete; any nonzero value marks it as
            // complete.
            boolean is_incomplete = msg.arg2 == 0 ? true : false ;
            mNotify.notifyFirmVersion(version, is_incomplete);

        } else {
            CmdFwLog.d("Handler", "Does not create an instance.");
        }
    }
}
