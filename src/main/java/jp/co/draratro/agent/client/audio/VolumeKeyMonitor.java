/*
 * Logs volume-change and media-button broadcasts on a dedicated background thread. The constructor
 * starts a HandlerThread and registers a receiver whose callbacks run on that thread's looper.
 * close unregisters the receiver before stopping and joining the thread, so no broadcast is
 * delivered to a looper that has quit.
 */
package jp.co.draratro.agent.client.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors volume change and media button broadcasts.
 */
public final class VolumeKeyMonitor implements Closeable {

    private final Logger mLogger = LoggerFactory.getLogger(VolumeKeyMonitor.class.getSimpleName());

    private final HandlerThread handlerThread;

    private final Context mContext;

    private final BroadcastReceiver volumeReceiver;

    public VolumeKeyMonitor(Context context) {
        mLogger.debug("ctor() enter");
        handlerThread = new HandlerThread(this.getClass().getSimpleName());
        volumeReceiver = new VolumeKeyReceiver();
        mContext = context;

        IntentFilter volumeKeyIntentFilter = new IntentFilter();
        volumeKeyIntentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        volumeKeyIntentFilter.addAction("android.intent.action.MEDIA_BUTTON");

        // The thread has to be started before getLooper is called, or there is no looper to hand
        // to the Handler.
        handlerThread.start();
        // Only senders holding WAKE_LOCK reach this receiver, and the Handler makes onReceive run
        // on the background thread instead of the main thread.
        mContext.registerReceiver(volumeReceiver,
                volumeKeyIntentFilter, "android.permission.WAKE_LOCK", new Handler(handlerThread.getLooper()));
        mLogger.debug("ctor() leave");
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");
        mContext.unregisterReceiver(volumeReceiver);
        {
            // quitSafely lets messages that are already due run before the looper stops; join then
            // waits for the thread to end, and an interrupt only cuts that wait short.
            handlerThread.quitSafely();
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                mLogger.debug("close() interrupted");
            }
        }
        mLogger.debug("close() leave");
    }

    private final class VolumeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();
            Bundle bundle = intent.getExtras();

            // Extras are joined as key=value pairs, so extras a=1 and b=2 give "a=1, b=2", and an
            // intent with no extras gives an empty summary.
            StringBuilder extrasSummary = new StringBuilder();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    if (extrasSummary.length() > 0) {
                        extrasSummary.append(", ");
                    }
                    extrasSummary.append(key).append('=').append(bundle.get(key));
                }
            }

            mLogger.debug("onReceive() action:{} extras:{}", action, extrasSummary);

            if (action.equals("android.media.VOLUME_CHANGED_ACTION")) {
                // volume changes are only logged
            }
        }
    }
}
