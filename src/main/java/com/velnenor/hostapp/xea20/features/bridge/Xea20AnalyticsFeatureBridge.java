/*
 * Turns accessory, Bluetooth, gesture, battery, audio-profile, firmware-info and event-relay
 * callbacks into counters and values stored through ReportData, and lets the analytics controller
 * time events and request reports. enable() sets itself as the controller's provider, starts a
 * background HandlerThread running AnalyticsHandler and then attaches every listener; disable()
 * detaches them and stops the thread, so the report and timed-event methods only work between the
 * two calls. Callbacks share fields that later callbacks read: the wearing start time, the last
 * right battery level, the Bluetooth connected start time and the voice key tap time. A voice
 * command is counted only when a tap bound to the SPOT_ACTIVE command is followed, within
 * SPOT_KEY_VALIDITY_TIME, by an active relay event. Report requests become numbered messages
 * queued on the handler thread.
 */
package com.velnenor.hostapp.xea20.features.bridge;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.device.TouchAction;
import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SdicCommand;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.UserActionDetectedEvent;
import com.velnenor.hdl.core.accessory.command.Command;
import com.velnenor.hdl.core.feature.AccessoryFeatureBridge;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevel;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoController;
import com.velnenor.hdl.features.deviceinfo.DeviceInfoListener;
import com.velnenor.hdl.features.deviceinfo.data.DeviceInfo;
import com.velnenor.hdl.features.deviceinfo.data.DevicePartVersion;
import com.velnenor.eg.xea20.client.EgfwClientController;
import com.velnenor.hostapp.xea20.analytics.AnalyticsHandler;
import com.velnenor.hostapp.xea20.analytics.Xea20AnalyticsController;
import com.velnenor.hostapp.xea20.analytics.Xea20AnalyticsProvider;
import com.velnenor.hostapp.xea20.analytics.data.ReportData;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.connection.ConnectionController.ConnectionState;
import com.velnenor.hostapp.xea20.gesture.GestureController;
import com.velnenor.hostapp.xea20.gesture.GestureListener;
import com.velnenor.hostapp.xea20.settings.BaseTapSettings;
import com.velnenor.hostapp.xea20.settings.LeftLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightDoubleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightLongTapSettings;
import com.velnenor.hostapp.xea20.settings.RightSingleTapSettings;
import com.velnenor.hostapp.xea20.settings.RightTripleTapSettings;
import com.velnenor.profile.ProfileConnectionListener;
import com.velnenor.profile.ProfileConnectionManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Feature bridge that collects analytics data from accessory, connection, gesture and voice events.
 */
public class Xea20AnalyticsFeatureBridge implements AccessoryFeatureBridge, Xea20AnalyticsProvider {

    private static final Class<Xea20AnalyticsFeatureBridge> LOG_TAG = Xea20AnalyticsFeatureBridge.class;

    /**
     * Command id that a tap's active command must match before its time is kept for voice-command
     * detection, and also the is_active value the relay event must carry.
     */
    private static final int SPOT_ACTIVE = 1;
    /**
     * Window in milliseconds between the voice key tap and the relay's start event; a start event
     * 2500 ms after the tap is counted, one 3500 ms after is not.
     */
    private static final long SPOT_KEY_VALIDITY_TIME = 3000;
    private static final int ACTION_WEARING        = 16502; // 0x4076
    private static final int ACTION_UN_WEARING     = 16501; // 0x4075
    private static final int ACTION_VOICE_KEY_SHORT_PRESS = 16496; // 0x4070
    private static final int ACTION_VOICE_KEY_LONG_PRESS  = 16497; // 0x4071

    private AccessoryController mAccessoryController;
    private Xea20AnalyticsController mController;
    private ConnectionController mConnectionController;
    private GestureController mGestureController;
    private ProfileConnectionManager mProfilesController;
    private final EgfwClientController mEgfwClientController;
    private final BatteryController mBatteryController;
    /**
     * Open timed events keyed by the number that simpleTimeEventStart returned; it is created in
     * enable(), so the timed-event methods need enable() to have run first.
     */
    private HashMap<Long, EventData> mEvents;
    private Context mContext;
    private EventRelay mSpotLegacyService;

    /**
     * Next key to hand out; it starts at 0 and is never reset, so keys within one instance don't
     * repeat.
     */
    private long mSimpleTimeEventKeyCode;
    private Handler mAnalyticsHandler;
    private HandlerThread mAnalyticsHandlerThread;

    private DeviceInfoController mDeviceInfoController;

    /**
     * Start time of the current connected interval, or 0 when no interval is being measured.
     */
    private long mBtConnectedTime = 0;

    private final ConnectionController.ConnectionStateChangeListener mConnectionStateChangeListener
            = new ConnectionController.ConnectionStateChangeListener() {
        @Override
        public void onConnectionStateChange(ConnectionState oldState, ConnectionState newState) {
            onUpdateConnectionState(oldState, newState);
        }
    };

    /**
     * Only the first gesture type decides anything; NOD and SWING raise the same daily counter,
     * and the operation type and second gesture type are ignored.
     */
    private final GestureListener mGestureListener =
            new GestureListener() {
                @Override
                public void onGestureDetected(GestureController.OperationType operationType,
                                              GestureController.GestureType gestureType1,
                                              GestureController.GestureType gestureType2) {
                    switch (gestureType1) {
                        case NOD:
                            onNodGestureDetected();
                            break;
                        case SWING:
                            onSwingGestureDetected();
                            break;
                        default:
                            // do nothing
                    }
                }

                @Override
                public void onGestureDetectionStateChanged(GestureController.OperationType operationType) {
                    // Do nothing
                }
            };

    private final AccessoryListener mAccessoryListener =
            new AccessoryListener() {
                @Override
                public void onNewAccessory(Accessory accessory) {
                    Xea20AnalyticsFeatureBridge.this.onNewAccessory(accessory);
                }
            };

    /**
     * Failed connections are not counted; connect starts the connected-time interval and
     * disconnect closes it.
     */
    private final AccessoryConnectionStateListener mAccessoryStateListener =
            new AccessoryConnectionStateListener() {
                @Override
                public void onAccessoryConnected() {
                    Xea20AnalyticsFeatureBridge.this.onAccessoryConnected();
                }

                @Override
                public void onAccessoryConnectionFailed(AccessoryConnectionStateListener.ConnectionFailedType connectionFailedType) {
                    // Do nothing
                }

                @Override
                public void onAccessoryDisconnected() {
                    Xea20AnalyticsFeatureBridge.this.onAccessoryDisconnected();
                }
            };

    /**
     * Every received command is cast to SdicCommand, and only user action events that are
     * UserActionDetectedEvent instances go on to be counted.
     */
    private final AccessoryMessageListener mMessageListener =
            new AccessoryMessageListener<Command>() {

                private void handleSdicUserActionDetectedEvent(UserActionDetectedEvent userActionDetectedEvent){
                    HostAppLog.d(LOG_TAG, "handleSdicUserActionDetectedEvent: type=" + userActionDetectedEvent.type);
                    // All eight left and right tap kinds feed onTap; only the right ear's wear and
                    // remove events drive the wearing counters, and release or any other type is
                    // ignored.
                    switch (userActionDetectedEvent.type) {
                        case LeftLongTap:
                        case LeftDoubleTap:
                        case LeftTripleTap:
                        case LeftSingleTap:
                        case RightSingleTap:
                        case RightLongTap:
                        case RightDoubleTap:
                        case RightTripleTap:
                            onTap(userActionDetectedEvent.type);
                            break;
                        case RightRemove:
                            onUnwearing();
                            break;
                        case RightRelease:
                            break;
                        case RightWear:
                            onWearing();
                            break;
                        default:
                            break;
                    }
                }

                private void onSdicMessageReceived(SdicCommand sdicCommand){
                    HostAppLog.w(LOG_TAG, "onSdicMessageReceived: " + sdicCommand.toString());
                    switch(sdicCommand.getType()) {
                        case USER_ACTION_EVENT:
                            if (sdicCommand instanceof UserActionDetectedEvent){
                                handleSdicUserActionDetectedEvent((UserActionDetectedEvent)sdicCommand);
                            }
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onMessageReceived(Command command) {
                        onSdicMessageReceived((SdicCommand)command);
                }
            };

    /**
     * Last known right-side battery level; 0 means no reading has been stored yet.
     */
    private int mPrevRightBatteryLevel = 0;

    private final BatteryLevelListener mBatteryLevelListener =
            new BatteryLevelListener() {
                @Override
                public void onChange(BatteryLevel batteryLevel) {
                    // Right
                    if (batteryLevel.master != -1) {
                        // A rise over a stored reading counts as one charging event, for example
                        // 40 then 50 increments the count, while the first reading after 0 never
                        // does; a reading of -1 is skipped and leaves the stored level untouched.
                        if (mPrevRightBatteryLevel != 0
                                && batteryLevel.master > mPrevRightBatteryLevel) {
                            ReportData.incrementDailyChargingCount(mContext);
                        }

                        mPrevRightBatteryLevel = batteryLevel.master;
                    }
                }
            };

    private final ProfileConnectionListener mProfileConnectionStateListener =
            new ProfileConnectionListener() {
                @Override
                public void onChange(
                        Map.Entry<ProfileConnectionManager.ProfileType, ProfileConnectionManager.ConnectionState> profileStateEntry) {
                    // Only an A2DP profile reaching CONNECTED records the music volume, as a
                    // percentage of the stream's maximum.
                    if (profileStateEntry.getKey() == ProfileConnectionManager.ProfileType.A2DP
                            && profileStateEntry.getValue() == ProfileConnectionManager.ConnectionState.CONNECTED) {
                        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Integer percent with truncation: a volume of 7 on a maximum of 15 gives
                        // 700 / 15 = 46.
                        volume = volume * 100 / maxVolume;
                        ReportData.setA2dpVolume(mContext, volume);
                    }

                }
            };

    private final DeviceInfoListener mDeviceInfoListener =
            new DeviceInfoListener() {
                @Override
                public void onChange(DeviceInfo deviceInfo) {
                    DevicePartVersion versionData[];
                    String str_right_version = null;
                    String str_left_version = null;

                    // Only the first element is read; with more than one entry, which one comes
                    // first depends on the set's iteration order.
                    Set<DevicePartVersion> versions = deviceInfo.getVersions();
                    if (versions != null) {
                        if (versions.size() > 0) {
                            versionData = versions.toArray(
                                    new DevicePartVersion[versions.size()]);
                            str_right_version = versionData[0].getMasterVersion();
                            str_left_version = versionData[0].getSlaveVersion();
                            HostAppLog.w(LOG_TAG,
                                    "DeviceInfoListener onChange() master:"+str_right_version+
                                            " slave:"+str_left_version);
                            // The firmware version is saved only when both the master and slave
                            // strings are present, passed as left then right.
                            if (str_right_version != null && str_left_version != null) {
                                ReportData.setFirmwareVersion(mContext, str_left_version,
                                        str_right_version);
                            }
                        }
                    }
                }
            };

    /**
     * The relay listener is attached only once the platform reports it was created, so
     * mSpotLegacyService stays null until that callback runs.
     */
    private void connectEgClientServices() {
        mEgfwClientController.waitCreatePlatform(new EgfwClientController.PlatformCallback() {
            @Override
            public void onCreated() {
                mSpotLegacyService = mEgfwClientController.findRegisteredPlatformService(EventRelay.class);
                mSpotLegacyService.registerListener(mSpotEventListener);
            }
        });
    }

    /**
     * The null check covers disable() running before the platform callback ever fired, when there
     * is no relay service to detach from.
     */
    private void disconnectEgClientServices() {
        if (mSpotLegacyService != null) {
            mSpotLegacyService.unregisterListener(mSpotEventListener);
        }
    }

    /**
     * Maps five touch actions to their settings; left single, double and triple taps have no
     * entry, so isCommandKey returns false for them.
     */
    private final HashMap<TouchAction, BaseTapSettings> mTapSettingsMap;
    private final RightSingleTapSettings mRightSingleTapSettings;
    private final RightDoubleTapSettings mRightDoubleTapSettings;
    private final RightTripleTapSettings mRightTripleTapSettings;
    private final RightLongTapSettings mRightLongTapSettings;
    private final LeftLongTapSettings mLeftLongTapSettings;

    /**
     * True only when the action has settings, those settings have an active command, and that
     * command's id equals keyCode; a missing entry or no active command gives false.
     */
    private boolean isCommandKey(TouchAction touchAction, int keyCode) {
        boolean bRet = false;
        BaseTapSettings tapSettings = mTapSettingsMap.get(touchAction);
        if (tapSettings == null) {
            return false;
        }

        BaseTapSettings.AbstractCommand command = tapSettings.getActiveCommand();
        if (command == null) {
            return false;
        }

        if (command.getCommandId() == keyCode) {
            bRet = true;
        }
        return bRet;
    }

    /**
     * Opens a connected-time interval and records the current accessory's name and one more daily
     * connection.
     */
    private void onAccessoryConnected() {
        startMeasureBtConnectedTime();
        Accessory accessory = mAccessoryController.getLastAccessory();
        ReportData.setDailyAccessoryConnectDeviceName(mContext, accessory.getName());
        ReportData.incrementDailyAccessoryConnectCount(mContext);
    }

    private void onAccessoryDisconnected() {
        stopMeasureBtConnectedTime();
    }

    /**
     * Both gesture kinds feed the same daily gesture counter.
     */
    private void onNodGestureDetected() {
        ReportData.incrementDailyGestureDetectedCount(mContext);
    }

    private void onSwingGestureDetected() {
        ReportData.incrementDailyGestureDetectedCount(mContext);
    }



    /**
     * Counts the tap by kind and by local time of day, then remembers the tap time when this
     * action is bound to the SPOT_ACTIVE command so a relay event can match it.
     */
    private void onTap(TouchAction touchAction) {
        HostAppLog.d(LOG_TAG, "onTap " + touchAction);
        TimeZone tz = TimeZone.getTimeZone("UTC");
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Changing the zone keeps the same instant but makes the calendar's fields local, so the
        // timing count uses the device's local hour.
        calendar.setTimeZone(TimeZone.getDefault());

        ReportData.incrementDailyTapTimingCount(mContext, touchAction, calendar);
        ReportData.incrementDailyTapCount(mContext, touchAction);

        if (isCommandKey(touchAction, SPOT_ACTIVE)) {
            mSpotKeyTapTime = System.currentTimeMillis();
        }
    }

    /**
     * Start of the current wearing period, or 0 when no wear event has been seen since the last
     * removal.
     */
    private long mWearingTime;
    /**
     * A removal without a preceding wear event counts nothing; a second removal in a row therefore
     * adds no count.
     */
    private void onUnwearing() {
        if (mWearingTime > 0) {
            ReportData.incrementDailyUnwearingCount(mContext);
            long wearingTime = System.currentTimeMillis() - mWearingTime;
            if (wearingTime > 0) {
                TimeZone tz = TimeZone.getTimeZone("UTC");
                Calendar calendar = Calendar.getInstance(tz);
                // The wearing period is bucketed by its midpoint: worn at 1,000,000 ms and removed
                // at 1,600,000 ms gives 600,000 ms, and the calendar is set to 1,300,000 ms.
                calendar.setTimeInMillis(mWearingTime + wearingTime / 2);
                calendar.setTimeZone(TimeZone.getDefault());
                ReportData.incrementDailyWearingTimingCount(mContext, calendar);
            }
        }

        // Reset in every case so the next removal needs a new wear event.
        mWearingTime = 0;
    }

    /**
     * Leaving DISCONNECTED counts a connect and entering it counts a disconnect; a change between
     * two other states counts neither.
     */
    private void onUpdateConnectionState(ConnectionState oldState, ConnectionState newState) {
        if (oldState == ConnectionState.DISCONNECTED) {
            if (newState != ConnectionState.DISCONNECTED) {
                // Connected
                ReportData.incrementDailyBluetoothConnectCount(mContext);
            }
        } else {
            if (newState == ConnectionState.DISCONNECTED) {
                // disconnected
                ReportData.incrementDailyBluetoothDisconnectCount(mContext);
            }
        }
    }

    /**
     * A second wear without a removal restarts the period from now, and each wear is counted.
     */
    private void onWearing() {
        mWearingTime = System.currentTimeMillis();
        ReportData.incrementDailyWearingCount(mContext);
    }

    /**
     * Queues message 2 before the handler is dropped; quitSafely still delivers messages already
     * due, so that message is handled before the looper stops.
     */
    @Override
    public void disable() {
        mAnalyticsHandler.sendMessage(mAnalyticsHandler.obtainMessage(2));
        mAnalyticsHandler = null;
        mAnalyticsHandlerThread.quitSafely();

        // Listeners are removed from the accessory that is current now, which is the one
        // onNewAccessory last moved them to.
        mAccessoryController.unregisterAccessoryListener(mAccessoryListener);
        mAccessoryController.getLastAccessory().unregisterConnectionStateListener(mAccessoryStateListener);
        mAccessoryController.getLastAccessory().unregisterMessageListener(mMessageListener);
        mConnectionController.unregisterConnectionChangedListener(mConnectionStateChangeListener);
        mGestureController.unregisterGestureListener(mGestureListener);
        mEvents.clear();
        mEvents = null;
        mBatteryController.unregisterBatteryLevelListener(mBatteryLevelListener);
        mProfilesController.removeListener(mProfileConnectionStateListener);
        mDeviceInfoController.unregisterListener(mDeviceInfoListener);
        disconnectEgClientServices();
    }

    /**
     * The handler thread is started and message 1 queued before any listener is attached, so the
     * handler exists before callbacks or report requests can arrive.
     */
    @Override
    public void enable() {
        mController.setProvider(this);

        mAnalyticsHandlerThread = new HandlerThread("analytics_handler_thread");
        mAnalyticsHandlerThread.start();
        mAnalyticsHandler = new AnalyticsHandler(
                mContext, mAnalyticsHandlerThread.getLooper());
        mAnalyticsHandler.sendMessage(
                mAnalyticsHandler.obtainMessage(1));

        // The connection and message listeners go on the current accessory; onNewAccessory later
        // moves them to any newly reported one.
        mAccessoryController.registerAccessoryListener(mAccessoryListener);
        mAccessoryController.getLastAccessory().registerConnectionStateListener(mAccessoryStateListener);
        mAccessoryController.getLastAccessory().registerMessageListener(mMessageListener);
        mConnectionController.registerConnectionChangedListener(mConnectionStateChangeListener);
        mGestureController.registerGestureListener(mGestureListener);
        mEvents = new HashMap<>();
        mBatteryController.registerBatteryLevelListener(mBatteryLevelListener);
        mProfilesController.addListener(mProfileConnectionStateListener);
        mDeviceInfoController.registerListener(mDeviceInfoListener);
        connectEgClientServices();
    }

    /**
     * Collaborators not passed in are looked up by feature name from the context, and the tap
     * settings for the five mapped touch actions are built here.
     */
    public Xea20AnalyticsFeatureBridge(AccessoryController accessoryController, Xea20AnalyticsController xea20AnalyticsController,
                                       ConnectionController connectionController,
                                       GestureController gestureController,
                                       Context context) {
        mController = xea20AnalyticsController;
        mContext = context;
        mAccessoryController = accessoryController;
        mConnectionController = connectionController;
        mGestureController = gestureController;
        mProfilesController = (ProfileConnectionManager) Feature.get("hdl_feature_profiles", context);
        mEgfwClientController = (EgfwClientController) Feature.get("egfw_client", context);
        mBatteryController = (BatteryController) Feature.get("hostapp_feature_battery", context);
        mDeviceInfoController = (DeviceInfoController) Feature.get("swap_feature_device_info", context);

        mRightSingleTapSettings = new RightSingleTapSettings(context);
        mRightDoubleTapSettings = new RightDoubleTapSettings(context);
        mRightTripleTapSettings = new RightTripleTapSettings(context);
        mRightLongTapSettings = new RightLongTapSettings(context);
        mLeftLongTapSettings = new LeftLongTapSettings(context);
        mTapSettingsMap = new HashMap<>();
        mTapSettingsMap.put(TouchAction.RightSingleTap, mRightSingleTapSettings);
        mTapSettingsMap.put(TouchAction.RightDoubleTap, mRightDoubleTapSettings);
        mTapSettingsMap.put(TouchAction.RightTripleTap, mRightTripleTapSettings);
        mTapSettingsMap.put(TouchAction.RightLongTap, mRightLongTapSettings);
        mTapSettingsMap.put(TouchAction.LeftLongTap, mLeftLongTapSettings);
    }

    /**
     * Moves the connection-state and message listeners from the previous accessory to the new one,
     * removing before adding, then records the name and counts one pairing.
     */
    public void onNewAccessory(Accessory accessory){
        Accessory lastAccessory = mAccessoryController.getLastAccessory();
        lastAccessory.unregisterConnectionStateListener(mAccessoryStateListener);
        accessory.registerConnectionStateListener(mAccessoryStateListener);
        lastAccessory.unregisterMessageListener(mMessageListener);
        accessory.registerMessageListener(mMessageListener);
        ReportData.setDailyAccessoryConnectDeviceName(mContext, accessory.getName());
        ReportData.incrementDailyAccessoryPairingCount(mContext);
    }

    @Override
    public void sendBasicReport(int eventType, long value) {
        // Message 4 carries the event type in arg1, 0 in arg2 and the value boxed as the message
        // object.
        mAnalyticsHandler.sendMessage(mAnalyticsHandler.obtainMessage(
                4, eventType,
                0, value));
    }

    /**
     * The open connected interval is closed first so its time is in ReportData before message 3 is
     * queued, then a new interval starts if the accessory is still connected.
     */
    @Override
    public void sendDailyReport() {
        stopMeasureBtConnectedTime();
        mAnalyticsHandler.sendMessage(mAnalyticsHandler.obtainMessage(3));
        startMeasureBtConnectedTime();
    }

    /**
     * Drops the timed event without reporting; an unknown key is ignored.
     */
    @Override
    public void simpleTimeEventCancel(long eventKeyCode) {
        if (mEvents.containsKey(eventKeyCode)) {
            mEvents.remove(eventKeyCode);
        }
    }

    /**
     * Reports elapsed time since start for BASIC events only, and removes the entry whether or not
     * anything was sent; an unknown key only logs an error.
     */
    @Override
    public void simpleTimeEventEnd(long eventKeyCode) {
        if (mEvents.containsKey(eventKeyCode)) {
            EventData eventData = mEvents.get(eventKeyCode);
            final long value = System.currentTimeMillis() - eventData.mValue;
            // A zero or negative elapsed time, such as after the clock moved back, sends nothing;
            // started at 5,000 and ended at 7,500 sends 2,500.
            if (eventData.mValue > 0 && value > 0) {
                if (eventData.mReportType == Xea20AnalyticsController.ReportType.BASIC) {
                    sendBasicReport(eventData.mEventType, value);
                } else if (eventData.mReportType == Xea20AnalyticsController.ReportType.DAILY) {
                    // daily timed events are not reported
                }
            }
            mEvents.remove(eventKeyCode);
        } else {
            HostAppLog.e(LOG_TAG, "Requested key code is not found.");
        }
    }

    /**
     * Synchronized so that two callers never receive the same key; the entry's mValue holds the
     * start time, which simpleTimeEventEnd subtracts from the current time.
     */
    @Override
    public synchronized long simpleTimeEventStart(Xea20AnalyticsController.ReportType reportType, int eventType) {
        long eventKeyCode = mSimpleTimeEventKeyCode;
        mSimpleTimeEventKeyCode++;

        EventData eventData = new EventData();
        eventData.mReportType = reportType;
        eventData.mEventType = eventType;
        eventData.mValue = System.currentTimeMillis();

        mEvents.put(eventKeyCode, eventData);

        return eventKeyCode;
    }

    /**
     * Does nothing when an interval is already open or the current accessory is not connected, so
     * repeated calls never move the start time.
     */
    public void startMeasureBtConnectedTime() {
        if (mBtConnectedTime != 0) {
            return ;
        }
        HostAppLog.d(LOG_TAG, "startMeasureBtConnectedTime");

        Accessory accessory = mAccessoryController.getLastAccessory();
        if (accessory.isConnected() == false) {
            return;
        }

        mBtConnectedTime = System.currentTimeMillis();
    }

    /**
     * Adds the elapsed time of the open interval to the daily connected total and marks no
     * interval open; with none open it does nothing.
     */
    public void stopMeasureBtConnectedTime() {
        if (mBtConnectedTime == 0) {
            return;
        }
        HostAppLog.d(LOG_TAG,"stopMeasureBtConnectedTime");

        long diff = System.currentTimeMillis() - mBtConnectedTime;
        // A clock moved backwards would give a negative span, which is added as 0 instead.
        if (diff < 0) {
            diff = 0;
        }
        ReportData.addDailyBluetoothConnectedTime(mContext, diff);

        mBtConnectedTime = 0;
    }

    /**
     * mValue holds the start time in milliseconds of a timed event.
     */
    private static class EventData {
        Xea20AnalyticsController.ReportType mReportType;
        int mEventType;
        long mValue;
    }

    /**
     * Time of the last tap whose active command is SPOT_ACTIVE, or 0 when no tap is waiting for a
     * relay event.
     */
    private long mSpotKeyTapTime = 0;
    private final EventRelay.ClientListener mSpotEventListener =
            new EventRelay.ClientListener() {
                @Override
                public Bundle getClientEvent(int i) {
                    return null;
                }

                @Override
                public void onSAgentEvent(Bundle bundle) {
                    // Bundle.getInt returns 0 for a missing key, so an event without these keys
                    // matches neither case and leaves the tap time as it is.
                    int command = bundle.getInt("command_type");
                    int active = bundle.getInt("is_active");
                    // command types 2 and 6 both end the voice key tap window
                    switch (command) {
                        // Counts a voice command only for an active start event within the
                        // validity window after a matching tap; example: tap at T and event at T +
                        // 2000 ms counts, T + 4000 ms does not.
                        case 2:
                            if (active == SPOT_ACTIVE && mSpotKeyTapTime != 0) {
                                if (System.currentTimeMillis() - mSpotKeyTapTime
                                        < SPOT_KEY_VALIDITY_TIME) {
                                    HostAppLog.w(LOG_TAG, "Detect voice command started");
                                    ReportData.incrementDailyVoiceCommandCount(mContext);
                                }
                            }
                            mSpotKeyTapTime = 0;
                            break;
                        case 6:
                            mSpotKeyTapTime = 0;
                            break;
                        default:
                            // do nothing
                    }
                }
            };
}
