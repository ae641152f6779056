package jp.co.draratro.agent.kizi.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.a.b_2;
import org.a.c_2;

public class UpdateBroadcastReceiver extends BroadcastReceiver {

    private final b_2 mLogger = c_2.O(UpdateBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        this.mLogger.eC("UpdateBroadcastReceiver.onReceive().");
        // Service の再起動
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            Intent serviceIntent
                    = new Intent(context, NotificationService.class);
            context.startService(serviceIntent);
        }
    }

}
