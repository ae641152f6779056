/*
 * Runnable that, when run, asks LogFileUtil to delete host logs and then EGFW logs belonging to
 * other app versions, in that order.
 */
package com.velnenor.hostapp.xea20.accessory.connection;

import com.velnenor.hostapp.xea20.util.LogFileUtil;

class OtherVersionLogDeleter implements Runnable {

    final Xea20AccessoryService service;

    OtherVersionLogDeleter(Xea20AccessoryService service) {
        this.service = service;
    }

    @Override
    public void run() {
        LogFileUtil.deleteOtherVersionHostLogs();
        LogFileUtil.deleteOtherVersionEgfwLogs();
    }
}
