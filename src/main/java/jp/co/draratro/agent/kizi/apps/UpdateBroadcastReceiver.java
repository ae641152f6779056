/*
 * Restarts NotificationService after this app's package is replaced by an update; other broadcasts
 * are only logged.
 */
package jp.co.draratro.agent.kizi.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateBroadcastReceiver extends BroadcastReceiver {

    private final Logger mLogger = LoggerFactory.getLogger(UpdateBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mLogger.debug("UpdateBroadcastReceiver.onReceive().");
        // Service の再起動
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            // ACTION_MY_PACKAGE_REPLACED is delivered only to the updated app itself, so this
            // starts the new version's service.
            Intent serviceIntent
                    = new Intent(context, NotificationService.class);
            context.startService(serviceIntent);
        }
    }

}
