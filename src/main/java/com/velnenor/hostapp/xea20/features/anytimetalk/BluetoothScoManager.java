/*
 * Starts and stops Bluetooth SCO audio through ScoManager, then waits for AudioManager to report
 * the result. The request does not wait for the link to change, so each method polls
 * isBluetoothScoOn every 100 ms and returns whether the wanted state was reached. All methods are
 * synchronized on the instance, so one thread's start cannot interleave with another's stop, and a
 * caller stays blocked for the whole wait.
 */
package com.velnenor.hostapp.xea20.features.anytimetalk;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;

import com.velnenor.eg.xea20.client.service.sco.ScoManager;
import com.velnenor.hdl.core.utils.HostAppLog;

class BluetoothScoManager {

    private static final Class<BluetoothScoManager> LOG_TAG = BluetoothScoManager.class;

    private static final int CHECK_INTERVAL_MILLIS = 100;

    private static final int MAX_RETRY_COUNT = 20;

    private final AudioManager mAudioManager;

    private final ScoManager mScoManager;

    BluetoothScoManager(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mScoManager = ScoManager.getInstance(context);
    }

    synchronized boolean isScoStarted() {
        return mAudioManager.isBluetoothScoOn();
    }

    synchronized boolean startSco() {
        HostAppLog.d(LOG_TAG, "startSco");

        // Returns false without touching audio if no ScoManager instance was obtained.
        if (mScoManager == null) {
            HostAppLog.e(LOG_TAG, "startSco: ScoManager is null");
            return false;
        }

        if (!isScoStarted()) {
            mScoManager.startScoForCall(new ScoManager.ScoManagerCallback() {
                @Override
                public void onResult(ScoManager.ScoManagerResult result) {
                }
            });

            // The loop runs while tryCount goes from 20 down to 0. That allows at most 21 sleeps,
            // about 2.1 seconds, before it stops and reports whatever state is current.
            int tryCount = MAX_RETRY_COUNT;

            while (!isScoStarted() && tryCount >= 0) {
                SystemClock.sleep(CHECK_INTERVAL_MILLIS);
                tryCount--;
            }
            return isScoStarted();
        } else {
            HostAppLog.d(LOG_TAG, "startSco: Already Sco started");
        }

        // Also reached when SCO was already on, which counts as success.
        return true;
    }

    synchronized boolean stopSco() {
        HostAppLog.d(LOG_TAG, "stopSco");

        if (mScoManager == null) {
            HostAppLog.e(LOG_TAG, "stopSco: ScoManager is null");
            return false;
        }

        if (isScoStarted()) {
            mScoManager.stopSco();

            int tryCnt = MAX_RETRY_COUNT;
            while (isScoStarted() && tryCnt >= 0) {
                SystemClock.sleep(CHECK_INTERVAL_MILLIS);
                tryCnt--;
            }
            return !isScoStarted();
        } else {
            HostAppLog.d(LOG_TAG, "stopSco: Already Sco stopped");
        }

        return true;
    }
}
