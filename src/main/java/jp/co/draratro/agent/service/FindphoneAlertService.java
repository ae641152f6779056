/*
 * Runs a find-phone alert as an Android service: onStartCommand posts each non-null intent to a
 * Handler, and handleIntent starts the alert only for the findphone.start action. startAlert
 * creates or reuses a FindPhoneAlarm, registers on the ModelEventBus and schedules a 60-second
 * stop timer; stopAlert undoes all three. The alert ends early when a dialog state change shows
 * the DialogModel recognizing speech, or when the service is destroyed. A local broadcast with
 * action findphone.start.vibrate asks a running alarm to vibrate. The alertActive flag makes
 * repeated start or stop calls do nothing.
 */
package jp.co.draratro.agent.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.activities.FindPhoneAlarm;
import jp.co.draratro.agent.client.apps.AppComponent;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.DialogEvent;
import jp.co.draratro.agent.client.model.dialog.DialogModel;
import jp.co.draratro.agent.client.model.event.ModelEventBus;
import jp.co.draratro.agent.client.model.event.ModelEventObserver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service that starts the find-phone alert upon receiving an intent with action findphone.start.
 * The alert is stopped after a timeout or when speech recognition starts.
 */

public class FindphoneAlertService extends Service implements AppComponent, ModelEventObserver {

    private final Logger mLogger = LoggerFactory.getLogger(FindphoneAlertService.class);
    private VibrateReceiver vibrateReceiver;

    private DialogModel mDialogModel;

    private Handler mHandler;

    /**
     * Registered with LocalBroadcastManager in onCreate; only the vibrate action is acted on, and
     * vibrate() itself does nothing unless an alert is running.
     */
    private class VibrateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mLogger.debug("Received intent :{}", action);
            if ("findphone.start.vibrate".equals(action)) {
                vibrate();
            }
        }
    }
    /**
     * The alarm object is created on the first start and kept for reuse by later alerts.
     */
    private FindPhoneAlarm alertActivity = null;
    private boolean alertActive = false;
    private Runnable stopTimer = null;

    /**
     * Both guards are needed because a vibrate broadcast can arrive before any alert has started
     * or after one has stopped.
     */
    private void vibrate() {
        if (!alertActive) {
            return;
        }

        if (alertActivity == null) {
            return;
        }

        alertActivity.startVibration();
    }

    private void startAlert() {

        // Ignoring a second start keeps a single bus registration and a single pending stop timer.
        if (alertActive) {
            return;
        }
        alertActive = true;

        ModelEventBus.register(this);

        if (alertActivity == null) {
            alertActivity = new FindPhoneAlarm(this);
        }

        alertActivity.start();

        // Any earlier timer is removed before the reference is replaced, so at most one stop can
        // be pending.
        if (stopTimer != null) {
            mHandler.removeCallbacks(stopTimer);
        }
        stopTimer = new Runnable() {
            @Override
            public void run() {
                mLogger.debug("Timer expired stopping alert.");
                stopAlert();
                stopSelf();
            }
        };
        // The timeout is 60 * 1000 = 60000 ms; when it fires, the runnable stops the alert and
        // then the service itself.
        mHandler.postDelayed(stopTimer, 60 * 1000);
    }

    private void stopAlert() {
        if (!alertActive) {
            return;
        }
        alertActive = false;

        ModelEventBus.unregister(this);

        if (stopTimer != null) {
            mHandler.removeCallbacks(stopTimer);
            stopTimer = null;
        }
        // alertActivity is non-null here because alertActive is set only by startAlert, which
        // creates the alarm before this point.
        alertActivity.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        mLogger.debug("onCreate is called.");

        // Must exist before onStartCommand posts to it; runnables run on the thread that called
        // onCreate.
        mHandler = new Handler();

        if (vibrateReceiver == null) {
            vibrateReceiver = new VibrateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("findphone.start.vibrate");
            android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(vibrateReceiver, filter);
        }

        // Keeps the dialog model, which onEvent reads to detect when speech recognition starts.
        mDialogModel = (DialogModel) ((ClientApplication) getApplication()).register(this).getModel(ModelType.DIALOG);
    }

    @Override
    public void onDestroy() {
        mLogger.debug("onDestroy is called.");
        // Stopping first cancels the timer and the bus registration, so neither outlives the
        // service.
        stopAlert();
        if (vibrateReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(vibrateReceiver);
            vibrateReceiver = null;
        }
        super.onDestroy();
    }

    public void onEvent(final DialogEvent dialogEvent) {
        Preconditions.checkNotNull(dialogEvent);
        switch (dialogEvent.getEventType()) {
            case DIALOG_STATE_CHANGED:

                // Only a change into the recognizing state ends the alert; other state changes are
                // ignored.
                if (DialogModel.DialogContextState.DIALOG_CONTEXT_RECOGNIZING == mDialogModel.getDialogContextState()) {
                    stopAlert();
                    stopSelf();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLogger.debug("onStartCommand Received start id {} : {}", startId, intent);

        // With START_STICKY the system may restart the service with a null intent, which is
        // skipped here.
        if (intent != null) {
            mHandler.post(new IntentRunnable(intent, startId) {
                @Override
                public void run() {
                    FindphoneAlertService.this.handleIntent(getIntent());
                }
            });
        }

        return Service.START_STICKY;
    }

    /**
     * Starts the alert when the intent action is findphone.start.
     */
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        mLogger.debug("intent action: {}", action);

        if ("findphone.start".equals(action)) {
            startAlert();
        }
    }

    /**
     * Carries an intent into a posted runnable; the anonymous subclass in onStartCommand overrides
     * run() and reads it back with getIntent().
     */
    class IntentRunnable implements Runnable {
        Intent intent;

        IntentRunnable(Intent intent, int startId) {
            this.intent = intent;
        }

        public Intent getIntent() {
            return intent;
        }

        @Override
        public void run() {

        }
    }
}
