/*
 * Receives each intent the daily job receiver gets, alarm and time changes alike.
 */
package com.velnenor.hostapp.xea20.dailyjob;

import android.content.Intent;

public interface DailyJobReceiverCallback {
    void onReceived(final Intent intent);
}
