/*
 * Decodes a four-byte battery event payload into two little-endian 16-bit values and hands them to
 * a callback on the framework's handler thread.
 */
package com.cymevan.spritzer.commandframework.systemeventhandler;

import android.os.Message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BatteryEventHandler extends RcvdEventHandlerBase {

    public interface NotifyBatteryEvent {
        public void notifyBatteryEvent(short Tf, short Tac);
    }

    NotifyBatteryEvent mNotify = null;

    public BatteryEventHandler(NotifyBatteryEvent cb) {
        event_id = 0x0006;
        mNotify = cb;
    }

    @Override
    public void handleMessage(Message msg) {

        // An arg1 of 4 matches the two two-byte getShort reads. Other values, or a null callback,
        // drop the message. For example, bytes 10 00 20 00 (hex) give Tf 16 and Tac 32.
        if (msg.arg1 == 4 && mNotify != null) {
            ByteBuffer buffer = ByteBuffer.wrap((byte[])msg.obj);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            short Tf = buffer.getShort();
            short Tac = buffer.getShort();

            mNotify.notifyBatteryEvent(Tf, Tac);
        }
    }
}
