/*
 * Starts NotificationService for whatever broadcast reaches it, with no check of the action, and
 * logs the process and thread ids around the call.
 */
package jp.co.draratro.agent.kizi.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StartUpReceiver extends BroadcastReceiver {
    private final Logger mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        mLogger.debug("<{}><{}>onReceive() enter", Process.myPid(), Thread.currentThread().getId());
        // If the service is already running, this sends it another start request rather than
        // creating a second instance.
        context.startService(new Intent(context, NotificationService.class));
        mLogger.debug("<{}><{}>onReceive() leave", Process.myPid(), Thread.currentThread().getId());
    }
}
