package com.velnenor.hostapp.xea20.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.connection.ConnectionController.ConnectionState;
import com.velnenor.hostapp.xea20.connection.ConnectionController.ConnectionStateChangeListener;
import com.velnenor.hostapp.xea20.data.command.DataSetupCommand;
import com.velnenor.hostapp.xea20.data.command.DataSetupReceiver;
import com.velnenor.hostapp.xea20.settings.TutorialSettingsManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * This class will start to check some conditions of the phone, then to start the data setup
 * process if needed.
 *
 * This class has listened following events:
 * - Connection state changes.
 * - Charging state changes.
 */
public class PowerConnectedReceiver extends BroadcastReceiver {
    private static final Class<PowerConnectedReceiver> LOG_TAG = PowerConnectedReceiver.class;

    /**
     * This equals 3 days in milliseconds, 259,200,000.
     */
    private static long
            VALID_TIME_STAMP_THRESHOLD = TimeUnit.DAYS.toMillis(3L);

    /**
     * Holds an instance of this class.
     */
    private static WeakReference<PowerConnectedReceiver> sInstance;

    /**
     * Holds the application context.
     */
    private Context mContext;

    /**
     * Handle the main work on the UI thread.
     */
    private volatile Handler mMainHandler;

    /**
     * The flag of charging state.
     */
    private boolean mIsPowerConnected;

    /**
     * This listener will be called when connection state changed. Run the super data setup, if
     * needed.
     */
    private final ConnectionStateChangeListener mConnectionStateChangeListener = new ConnectionStateChangeListener() {

        @Override
        public void onConnectionStateChange(
                ConnectionState previousConnectionState, final ConnectionState currentConnectionState) {

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    handleConnectionStateChanges(currentConnectionState);
                }
            });
        }
    };

    /**
     * This method will get the instance of this class.
     * @return PowerConnectedReceiver
     */
    public static synchronized PowerConnectedReceiver getInstance() {
        PowerConnectedReceiver instance = null;
        if (sInstance != null) {
            instance = sInstance.get();
        }
        if (instance == null) {
            instance = new PowerConnectedReceiver();
            sInstance = new WeakReference<>(instance);
        }
        return instance;
    }

    /**
     * This method handles the charging state change.
     *
     * @param isPowerConnected is power connected or not
     */
    private void handleChargingStateChanges(boolean isPowerConnected) {
        HostAppLog.d(LOG_TAG, "handleChargingStateChanges: isPowerConnected=" + isPowerConnected);
        mIsPowerConnected = isPowerConnected;

        ConnectionController connectionController =
                (ConnectionController) Feature.get("hostapp_feature_connection", mContext);
        if (isPowerConnected) {
            // The listener is registered on every power-connected event; the current state is
            // handled at once, since no change event may follow.
            connectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
            handleConnectionStateChanges(connectionController.getConnectionState());
        } else {
            stop();
        }
    }

    /**
     * This method handles the connection state change.
     *
     * @param state connection state
     */
    private void handleConnectionStateChanges(ConnectionState state) {
        HostAppLog.d(LOG_TAG, "handleConnectionStateChanges: state=" + state);
        switch (state) {
            case CONNECTED:
                stopDataSetupIfNeeded();
                break;
            case DISCONNECTED:
                // Setup starts only when the device is charging and disconnected; connecting
                // always stops background setup.
                if (mIsPowerConnected) {
                    startDataSetupIfNeeded();
                }
                break;
            default:
                break;
        }
    }

    /**
     * This method will run the {@link Runnable} on the UI thread.
     * @param runnable the runnable.
     */
    private void runOnMainThread(final Runnable runnable) {
        Handler handler = mMainHandler;
        if (handler == null) {
            return;
        }

        // On the main thread the runnable runs at once; otherwise it is posted there, so all state
        // changes happen on one thread.
        if (Looper.myLooper() == handler.getLooper()) {
            if (mContext != null) {
                runnable.run();
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This is rechecked at run time because stop() may have cleared the context
                    // after the post.
                    if (mContext != null) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * This method handles the super data setup process.
     */
    private void startDataSetupIfNeeded() {
        TutorialSettingsManager tutorialSettingsManager =
                new TutorialSettingsManager(mContext);
        // Stopping here unregisters everything, so no further charge events reach this instance
        // until start() is called again.
        if (!tutorialSettingsManager.isVoiceAssistantSetupProgressCompleted()) {
            HostAppLog.d(LOG_TAG, "Voice assistant is not completed");
            stop();
            return;
        }

        SharedPreferences defaultPrefs =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        String key = mContext.getString(R.string.pref_key_time_stamp_for_need_update_voice_data);
        long now = System.currentTimeMillis();
        long timeStamp = defaultPrefs.getLong(key, 0L);

        // A timestamp in the future by less than 3 days suppresses the update. A timestamp 3 or
        // more days ahead counts as invalid and the update goes on. Any past timestamp, including
        // the default 0, lets the update proceed.
        if (now <= timeStamp) {
            long diff = timeStamp - now;
            if (diff < VALID_TIME_STAMP_THRESHOLD) {
                HostAppLog.d(LOG_TAG, "Do NOT update voice data");
                stop();
                return;
            } else {
                HostAppLog.d(LOG_TAG, "Invalid time stamp. Continue update process");
            }
        }
        HostAppLog.d(LOG_TAG, "Start DataSetup");

        DataSetupReceiver.getInstance(mContext)
                .action(DataSetupCommand.POWER_CONNECTED_AND_BT_DISCONNECTED_START);
    }

    /**
     * This method unregisters the receiver and the connection state listener.
     */
    private void stop() {
        HostAppLog.d(LOG_TAG, "stop");
        if (mContext != null) {
            HostAppLog.d(LOG_TAG, "Unregister receiver");
            ConnectionController connectionController =
                    (ConnectionController) Feature.get("hostapp_feature_connection", mContext);

            connectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);

            mContext.unregisterReceiver(this);

            mContext = null;
            // Clearing the handler makes later runOnMainThread calls no-ops until start() runs
            // again.
            mMainHandler = null;
        }
    }

    /**
     * This method will stop the super data setup, if needed.
     */
    private void stopDataSetupIfNeeded() {
        HostAppLog.d(LOG_TAG, "Stop DataSetup");
        DataSetupReceiver.getInstance(mContext)
                .action(DataSetupCommand.STOP_BACKGROUND_UPDATE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, including ACTION_POWER_DISCONNECTED, is treated as unplugged.
        final boolean isPowerConnected =
                Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                handleChargingStateChanges(isPowerConnected);
            }
        });
    }

    /**
     * This method will get the application context then start to register receiver.
     * @param context The application context.
     */
    public void start(Context context) {
        HostAppLog.d(LOG_TAG, "start");
        // Registration happens only once per start/stop cycle; the battery check below still runs
        // on every call.
        if (mContext == null) {
            HostAppLog.d(LOG_TAG, "Register receiver");

            mMainHandler = new Handler(context.getMainLooper());
            mContext = context;

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_POWER_CONNECTED);
            filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            mContext.registerReceiver(this, filter);
        }

        // ACTION_BATTERY_CHANGED is sticky, so a null receiver just reads the last broadcast.
        // EXTRA_PLUGGED is 0 when unplugged, and a missing intent is treated the same way.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = 0;
        if (batteryIntent != null) {
            plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        }
        // This runs directly, not through runOnMainThread, so start() must be called on the main
        // thread.
        handleChargingStateChanges(plugged != 0);
    }
}
