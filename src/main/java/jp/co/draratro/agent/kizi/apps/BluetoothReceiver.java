/*
 * Starts NotificationService the first time a Bluetooth device-found broadcast arrives in this
 * process. onReceive saves the context that startNotificationService then uses to launch the
 * service.
 */
package jp.co.draratro.agent.kizi.apps;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BluetoothReceiver extends BroadcastReceiver {
    private final Logger mLogger = LoggerFactory.getLogger(this.getClass().getSimpleName());
    private Context mContext;
    /**
     * Static, so the flag outlives each receiver instance; it stays true until the process ends,
     * and later discoveries start nothing.
     */
    private static boolean mFoundHandled = false;

    private void startNotificationService() {
        mLogger.debug("startNotificationService()");
        Intent intent = new Intent(mContext, NotificationService.class);
        mContext.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mLogger.debug("<{}><{}>onReceive() enter", Process.myPid(), Thread.currentThread().getId());
        // Must be set before startNotificationService runs, because that method reads mContext.
        mContext = context;

        String action = intent.getAction();
        // Other actions are only logged.
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Start the service only for the first ACTION_FOUND received.
            if (mFoundHandled == false) {
                mFoundHandled = true;
                startNotificationService();
            }
        }

        mLogger.debug("<{}><{}>onReceive() leave", Process.myPid(), Thread.currentThread().getId());
    }
}
