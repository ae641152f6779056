/*
 * Starts SAgentExternalService whenever this receiver gets a broadcast, logging entry and exit
 * tagged with the process and thread ids.
 */
package jp.co.draratro.agent.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StartupReceiver extends BroadcastReceiver {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    @Override
    public void onReceive(final Context context, final Intent intent) {
        mLogger.debug("<{}><{}>onReceive() enter", android.os.Process.myPid(), Thread.currentThread().getId());

        // A started service, not a bound one, keeps running after onReceive returns and this
        // receiver's work ends.
        context.startService(new Intent(context, SAgentExternalService.class));

        mLogger.debug("<{}><{}>onReceive() leave", android.os.Process.myPid(), Thread.currentThread().getId());
    }
}
