/*
 * Feeds accessory battery and charger state into BatteryController and the EG platform services.
 * The constructor waits for the platform, then gives the battery observe service a request handler
 * and registers a listener on the legacy event relay. enable attaches a message listener to the
 * last accessory, resets the cached level and charger flag, starts a timer that polls the level at
 * once and then every ten minutes, and subscribes to NFMI connection changes, each of which
 * triggers one more poll. Poll results and charger events update the two cached fields, which
 * updateController hands to the controller on the main thread; relay battery checks and service
 * reads answer from the same cache. disable reverses enable and resets the cache.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.device.ResultCode;
import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceBatteryObserveService;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.SdicAccessory;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.ChargerConnectionChangedEvent;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.GetBatteryLevelRequest;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SdicCommand;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicBatteryLevelsRequestCallback;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevel;
import com.velnenor.hostapp.xea20.accessory.connection.Xea20AccessoryService;
import com.velnenor.hostapp.xea20.connection.ConnectionController;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

public class BatteryFeatureBridge implements AccessoryFeatureBridge,
        Xea20AccessoryService.AccessoryServiceListener,
        ConnectionController.NfmiConnectionChangeListener {
    private static final Class<BatteryFeatureBridge> LOG_TAG = BatteryFeatureBridge.class;
    private static final int BATTERY_REMAINING_LV_ADJUSTMENT = 10;

    /** Battery level polling delay */
    private static final int POLLING_DELAY = 0;

    /** Battery level polling period. 10 minutes */
    private static final int POLLING_PERIOD = 10 * 60 * 1000;

    /** Battery level polling timer */
    private Timer mBatteryPollingTimer;

    private final Context mContext;

    /**
     * Controller updates are posted through this handler so they run on the main thread, whichever
     * thread the timer, accessory or platform callback arrived on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final BatteryController mController;

    private final AccessoryController<Command> mAccessoryController;

    private final EgfwClientController mEgfwClientController;

    /**
     * Registered on the last accessory while enabled; every message is cast to SdicCommand, so it
     * expects an SDIC accessory, and only charger connection events are acted on.
     */
    private final AccessoryMessageListener<Command> mMessageHandler = new AccessoryMessageListener<Command>() {
        private void onSdicMessageReceived(SdicCommand cmd) {
            HostAppLog.d(LOG_TAG, "onSdicMessageReceived: msg" + cmd.toString());

            switch (cmd.getType()) {
                case CHARGER_CONNECTION_EVENT:
                    // Both the type tag and the concrete class are checked before the cast, so a
                    // message whose type says charger event but whose class differs is dropped.
                    if(cmd instanceof ChargerConnectionChangedEvent){
                        ChargerConnectionChangedEvent msg = (ChargerConnectionChangedEvent)cmd;
                        handleChargerConnectionEvent(msg);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMessageReceived(Command msg) {
            SdicCommand sdicMsg = (SdicCommand)msg;
            onSdicMessageReceived(sdicMsg);
        }

        private void handleChargerConnectionEvent(ChargerConnectionChangedEvent cmd) {
            // Only the charger flag changes here; the cached battery level is pushed to the
            // controller unchanged alongside it.
            mLastChargerConnection = cmd.isConnected;
            HostAppLog.d(LOG_TAG, "handleChargerConnectionEvent: mLastChargerConnection=" +  mLastChargerConnection);
            updateController();
        }
    };

    /**
     * Cached charger state shared by message handling, the legacy relay reply and
     * updateController; enable and disable reset it to false.
     */
    private boolean mLastChargerConnection;

    /**
     * Last successful battery reading; failed requests leave it unchanged, and enable and disable
     * reset it to the default level.
     */
    private BatteryLevel mLastBatteryLevel = BatteryController.DEFAULT_BATTERY_LEVEL;

    /**
     * Listeners added through the platform service's request handler; as a set it keeps one entry
     * when the same listener is added twice, and copy-on-write lets readers iterate a snapshot
     * while others add or remove.
     */
    private final CopyOnWriteArraySet<Xea20DeviceBatteryObserveService.LowBatteryListener> mLowBatteryListeners =
            new CopyOnWriteArraySet<Xea20DeviceBatteryObserveService.LowBatteryListener>();

    /**
     * Installed on the platform battery observe service once the platform exists; it answers level
     * reads from the cached master value instead of querying the accessory.
     */
    private final Xea20DeviceBatteryObserveService.RequestHandler mXea20DeviceObserveRequestHandler =
            new Xea20DeviceBatteryObserveService.RequestHandler() {

        @Override
        public void registerListener(Xea20DeviceBatteryObserveService
                .LowBatteryListener listener) {
            mLowBatteryListeners.add(listener);
        }

        @Override
        public void unregisterListener(Xea20DeviceBatteryObserveService
                .LowBatteryListener listener) {
            mLowBatteryListeners.remove(listener);
        }

        @Override
        public int getBatteryLevel() {
            // mLastBatteryLevel starts at the default level and is reset to it on enable and
            // disable.
            return mLastBatteryLevel.master;
        }
    };

    private Xea20DeviceBatteryObserveService mXea20DeviceBatteryObserveService;

    private EventRelay mSpotLegacyService;

    private final EventRelay.ClientListener mSpotEventListener = new EventRelay.ClientListener() {
        @Override
        public Bundle getClientEvent(int i) {
            // No client event is offered for any id.
            return null;
        }

        @Override
        public void onSAgentEvent(Bundle bundle) {
            // Only a battery check command is answered
            if (bundle.getInt("command_type") != 1) {
                return;
            }
            notifyBatteryCheckResponse();
        }

        // Replies from the cache only: the master level, the charger flag as 1 or 0, and event
        // type 1; nothing is sent while the relay is still null.
        private void notifyBatteryCheckResponse() {
            Bundle args = new Bundle();
            args.putInt("battery_level", mLastBatteryLevel.master);
            args.putInt("charger_connection", mLastChargerConnection ? 1 : 0);
            args.putInt("event_type", 1);

            if (mSpotLegacyService != null) {
                mSpotLegacyService.onClientEvent(args);
            }
        }
    };

    /**
     * Constructs an BatteryFeature with the specified context and battery controller.
     *
     * @param context a context.
     * @param controller a battery controller.
     * @param accessoryController an accessory controller.
     */
    public BatteryFeatureBridge(Context context, BatteryController controller, AccessoryController<Command> accessoryController) {
        mContext = context;
        mController = controller;
        mAccessoryController = accessoryController;
        // Looked up once here; connectPlatformService depends on this controller.
        mEgfwClientController = (EgfwClientController) Feature.get("egfw_client", mContext);
        connectPlatformService();
    }

    /**
     * Connect to the EG platform services once the platform is created.
     * This method is async.
     */
    private void connectPlatformService() {
        // Both services are looked up only after the platform reports creation, so until then
        // mSpotLegacyService stays null and the relay listener is not registered.
        mEgfwClientController.waitCreatePlatform(new EgfwClientController.PlatformCallback() {
            @Override
            public void onCreated() {
                mXea20DeviceBatteryObserveService = mEgfwClientController.findRegisteredPlatformService(
                                Xea20DeviceBatteryObserveService.class);
                mXea20DeviceBatteryObserveService.setRequestHandler(mXea20DeviceObserveRequestHandler);
                mSpotLegacyService = mEgfwClientController.findRegisteredPlatformService(EventRelay.class);
                mSpotLegacyService.registerListener(mSpotEventListener);
            }
        });
    }

    /**
     * Argument order: base goes first and remaining second, e.g. remaining 40 and base 70 give new
     * BatteryLevel(70, 40).
     */
    private static BatteryLevel convertBatteryLevelForSdic(Context context, int remaining, int base) {
        return new BatteryLevel(base, remaining);
    }

    private void registerMessageNotifications() {
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        accessory.registerMessageListener(mMessageHandler);
    }

    /**
     * Asks the last accessory for its levels; only a Success result replaces mLastBatteryLevel and
     * notifies the controller, so after a failure the previous reading stays on display.
     */
    private void requestBatteryLevel() {
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        SdicBatteryLevelsRequestCallback callback = new SdicBatteryLevelsRequestCallback() {

            @Override
            public void onGetBatteryLevels(ResultCode code, int remaining, int base) {
                if (code == ResultCode.Success) {
                    mLastBatteryLevel = convertBatteryLevelForSdic(mContext, remaining, base);
                    HostAppLog.d(LOG_TAG, "lastBatteryLevel: master=" +  mLastBatteryLevel.master + ", slave=" + mLastBatteryLevel.slave);
                    updateController();
                }
            }
        };
        GetBatteryLevelRequest request = new GetBatteryLevelRequest(callback);
        accessory.post(request);
    }

    private void startBatteryPolling() {
        // An existing timer is kept, so calling this again while polling never adds a second
        // timer.
        if (mBatteryPollingTimer == null) {
            // Non-daemon timer thread; the task runs requestBatteryLevel on that thread, first at
            // once (delay 0) and then every 600000 ms.
            mBatteryPollingTimer = new Timer(false);
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    requestBatteryLevel();
                }
            };

            mBatteryPollingTimer.schedule(task, POLLING_DELAY, POLLING_PERIOD);
        }
    }

    private void stopBatteryPolling() {
        if (mBatteryPollingTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // startBatteryPolling builds a new one.
            mBatteryPollingTimer.cancel();
            mBatteryPollingTimer = null;
        }
    }

    private void unregisterMessageNotifications() {
        Accessory<Command> accessory = mAccessoryController.getLastAccessory();
        accessory.unregisterMessageListener(mMessageHandler);
    }

    /**
     * The runnable reads both cached fields when it runs on the main thread, not when it is
     * posted, so any value written in between is what the controller receives.
     */
    private void updateController() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mController.setCharging(mLastChargerConnection);
                mController.updateBatteryLevel(mLastBatteryLevel);
            }
        });
    }

    @Override
    public void disable() {
        HostAppLog.d(LOG_TAG, "Disabling bridge");
        // Teardown order: stop polling, drop the message listener, reset the cache to not charging
        // and the default level, clear the low battery flag, then push the reset values to the
        // controller.
        stopBatteryPolling();
        unregisterMessageNotifications();
        mLastChargerConnection = false;
        mLastBatteryLevel = BatteryController.DEFAULT_BATTERY_LEVEL;
        mController.setLowBattery(false);
        updateController();

        Accessory<Command> accessory = mAccessoryController.getLastAccessory();

        // The NFMI notifier is removed only when the last accessory is an SdicAccessory.
        if(accessory instanceof SdicAccessory) {
            ConnectionController connectionController = (ConnectionController) Feature.get("hostapp_feature_connection", mContext);
            connectionController.unregisterNfmiConnectionNotifer(this);
        }
    }

    @Override
    public void enable() {
        HostAppLog.d(LOG_TAG, "Enabling bridge");
        // Expects getLastAccessory to return an accessory, since the result is used without a null
        // check here and in requestBatteryLevel.
        registerMessageNotifications();
        mLastChargerConnection = false;
        mLastBatteryLevel = BatteryController.DEFAULT_BATTERY_LEVEL;
        // Polling starts after the cache reset, so its immediate first request replaces the
        // default level with a real reading.
        startBatteryPolling();

        ConnectionController connectionController = (ConnectionController) Feature.get("hostapp_feature_connection", mContext);
        connectionController.registerNfmiConnectionNotifer(this);
    }

    @Override
    public void onServiceDestroy() {
        stopBatteryPolling();
        if (mSpotLegacyService != null) {
            mSpotLegacyService.unregisterListener(mSpotEventListener);
        }
    }

    @Override
    public void onChange(Boolean isConnected) {
        requestBatteryLevel();
    }
}
