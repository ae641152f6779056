/*
 * Counts down the bytes still to send for a file, taking off up to 2016 on each received write
 * event and reporting the remainder. setSize must be called before the first event; otherwise the
 * count starts at 0 and every event reports 0.
 */
package com.cymevan.spritzer.commandframework.systemeventhandler;

import android.os.Message;

public class FileWriteHandler extends RcvdEventHandlerBase {
    public interface NotifyFileWrite {
        public void notifyFileWrite(boolean success, int remaining_file_size);
    }

    NotifyFileWrite mNotify = null;
    final int FILENAME_SIZE = 31;
    final int FILEINFO_SIZE = 32;
    final int MAX_BIN_SIZE = 2016;
    private int file_size = 0;

    public FileWriteHandler(NotifyFileWrite a) {
        event_id = 0x0014;
        mNotify = a;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mNotify != null) {
            // With a size of 5000, successive events report 2984, then 968, then 0, and 0 after
            // that, because the count is clamped rather than allowed to go negative.
            if (file_size > MAX_BIN_SIZE) {
                file_size -= MAX_BIN_SIZE;
            } else {
                file_size = 0;
            }

            // Success is always reported as true, and the message contents are never read.
            mNotify.notifyFileWrite(true, file_size);
        }
    }

    public void setSize(int size) {
        file_size = size;
    }

}
