package jp.co.draratro.agent.kizi.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.a.b_2;
import org.a.c_2;

public final class StartUpReceiver extends BroadcastReceiver {
    private final b_2 mLogger = c_2.eG(this.getClass().getSimpleName());

    @Override
    public void onReceive(Context context, Intent intent) {
        mLogger.c("<{}><{}>onReceive() enter", Process.myPid(), Thread.currentThread().getId());
        // The service is started for every broadcast delivered here, because the action is never
        // checked.
        context.startService(new Intent(context, NotificationService.class));
        mLogger.c("<{}><{}>onReceive() leave", Process.myPid(), Thread.currentThread().getId());
    }
}
