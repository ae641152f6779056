/*
 * Keeps one current Bluetooth audio route and the phone-side audio helpers around it. It rebuilds
 * that route whenever the kind of the connected device changes: KIZI, AMURO, GENERIC, or null to
 * let BtAudioRouteFactory choose. Headset and A2DP monitors push state into inner listeners. Those
 * listeners correct and store the state under the controller's monitor, then notify AudioListeners
 * after leaving the lock. AgentSession callbacks are passed on to SmartEarListeners and record the
 * SmartEar address, and vendor AT commands record the AMURO address. DeviceDetection matches these
 * addresses against the connected headset, or falls back to GENERIC after a timeout. acquireAudio
 * waits for that detection before it asks the route for audio.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.draratro.csx.sagent.common.util.common.ValueHolder;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder2;
import com.draratro.csx.sagent.speech_recognizer_ex.timing.ControlTimer;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.io.Closeable;
import java.io.IOException;
import java.text.ParseException;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.ScoController;
import jp.co.draratro.agent.client.audio.AudioFocusRequester;
import jp.co.draratro.agent.client.audio.AudioFocusState;
import jp.co.draratro.agent.client.audio.AudioModeController;
import jp.co.draratro.agent.client.audio.AudioRouteManager;
import jp.co.draratro.agent.client.audio.AudioStreamController;
import jp.co.draratro.agent.client.audio.bt.xevent.XEventResponse;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoKeys;
import jp.co.draratro.agent.service.accessory.AgentSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns the monitors, helpers and handler threads it creates, and releases them in close; after
 * close the instance is not meant to be reused.
 */
public class HeadsetAudioController implements Closeable {

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Forwards each audio focus change from AudioFocusRequester to every registered AudioListener.
     */
    private final AudioFocusRequester.AudioFocusListener audioFocusListener =
            new AudioFocusListenerImpl();

    /**
     * Besides receiving monitor callbacks, this listener is called again from
     * BtControlListenerImpl's thread so the stored headset state is re-evaluated whenever the
     * requested audio state changes.
     */
    private final HeadsetMonitorListener headsetMonitorListener =
            new BtHeadsetMonitorStatesListenerImpl();
    private final BtA2dpMonitorListener a2dpMonitorListener = new BtA2dpMonitorStatesListenerImpl();

    /**
     * Because this is a field initializer, the detection handler thread starts before the
     * constructor body runs. The 3000 ms value is both the delay before falling back to GENERIC
     * and the basis of the wait in acquireAudio.
     */
    private final DeviceDetection deviceDetection = new DeviceDetection(3000L);

    /**
     * Registered with the session in the constructor; onAudioRoute and onDisconnected keep
     * smartEarConnection and mScoController up to date.
     */
    private final AgentSession.SessionListener.DisconnectListener smartEarConnectionListener =
            new SmartEarConnectionListenerImpl();
    /**
     * Turns session controller callbacks into SmartEarListener calls, including the battery
     * notifications that requestBatteryStatus waits for.
     */
    private final AgentSession.SessionListener.ListenerCallback
            smartEarEventListener =
            new SmartEarEventListenerImpl();

    /**
     * Notification loops iterate over snapshot() rather than over the list itself.
     */
    private final ListenerList<AudioListener> audioListeners = new ListenerList<>();

    /**
     * The listener which is notified when smart ear event.
     */
    private final ListenerList<SmartEarListener> smartEarListeners = new ListenerList<>();

    /**
     * The current headset state
     */
    private HeadsetState headsetState = new HeadsetState(
            null, null, null, BtConnectionState.DISCONNECTED, HeadsetAudioState.DISCONNECTED);

    /**
     * Replaced as a whole by the A2DP listener without taking the lock; changeDevice reads its
     * proxy and device only when it builds the next route context.
     */
    private A2dpDeviceState a2dpState = new A2dpDeviceState(
            null, null, null, BtConnectionState.DISCONNECTED);

    /**
     * The state the route has asked for, set by BtControlListenerImpl. It is compared with the
     * actual headset audio state to spot audio that is connected without a request, or a request
     * that is not being met.
     */
    private HeadsetConnectionState audioRequestState = HeadsetConnectionState.DISCONNECTED;

    private final Context mContext;

    private final AudioManager mAudioManager;
    private final AudioModeController audioSessionManager;
    private final AudioFocusRequester audioFocusRequester;
    private final AudioRouteManager audioRouteManager;
    private final AudioStreamController audioStreamController;
    private final BtHeadsetMonitor headsetMonitor;
    private final A2dpMonitor btA2dpMonitor;
    private final BtControlListenerImpl btControlListener;
    /**
     * The current route. It is replaced only inside changeDevice while the controller lock is
     * held, but many public methods read it without the lock.
     */
    private BtAudioRoute audioDevice;
    private final AgentSession.SessionListener smartEarService;

    /**
     * Null until the session's first onAudioRoute callback, so the route built in the constructor
     * gets a null SCO controller; later routes get the latest value.
     */
    private ScoController mScoController;

    /**
     * Address announced by the session; a headset whose address matches it is treated as KIZI.
     * Cleared on session disconnect.
     */
    private AudioDevice smartEarConnection;

    /**
     * Device taken from the last parsed vendor AT command; a matching headset is treated as AMURO.
     * Cleared when the headset leaves CONNECTED.
     */
    private AudioDevice amuroConnection;

    /**
     * True only while audioDevice.acquireAudio runs. On Android P and later, correctHeadsetStates
     * treats a CONNECTING or CONNECTED headset as connected during that window even if the route
     * is not yet connected.
     */
    private boolean audioAcquireInProgress;

    /**
     * Counts how many times in a row requested audio is found not connected while ControlTimer
     * still reports time left. It is held at 2 once it reaches that value.
     */
    private int retryCount;

    /**
     * Builds every helper, creates the first route with no device type, and only then registers
     * the session and monitor listeners. Callbacks that read audioDevice therefore find it already
     * set.
     */
    public HeadsetAudioController(final Context context,
                                  AgentSession.SessionListener mSmartEarService) {
        mLogger.debug("ctor() enter");

        this.mContext = context;

        mAudioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
        audioSessionManager = new AudioModeController(context);
        audioFocusRequester = new AudioFocusRequester(context,
                audioFocusListener);
        audioRouteManager = new AudioRouteManager(context);
        audioStreamController = new AudioStreamController(mContext);

        headsetMonitor = new BtHeadsetMonitor(context);
        btA2dpMonitor = new A2dpMonitor(context);

        // At this point headsetState and a2dpState still hold their initial disconnected values,
        // so control unit, proxy and both devices are null, and mScoController is null as well.
        final BtAudioContext btAudioContext = new BtAudioContext(
                headsetMonitor,
                btA2dpMonitor,
                mAudioManager,
                audioSessionManager,
                audioFocusRequester,
                audioRouteManager,
                headsetState.getControlUnit(),
                a2dpState.getProxy(),
                headsetState.getDevice(),
                a2dpState.getDevice(),
                mScoController);
        mLogger.debug("ctor() ", btAudioContext);

        btControlListener = new BtControlListenerImpl();

        // A null device type leaves the choice of route to BtAudioRouteFactory; DeviceDetection
        // later replaces it with a specific type.
        audioDevice = BtAudioRouteFactory.create(mContext, btAudioContext, btControlListener, null);

        this.smartEarService = mSmartEarService;
        smartEarService.setDisconnectListener(smartEarConnectionListener);
        smartEarService.setControllerListener(smartEarEventListener);

        // The monitor listeners are added last. The first state callback can then start
        // DeviceDetection against a fully built controller.
        headsetMonitor.addStatesListener(headsetMonitorListener);
        btA2dpMonitor.addStatesListener(a2dpMonitorListener);

        mLogger.debug("ctor() leave");
    }

    /**
     * notify headset audio is disconnected
     */
    private void notifyHeadsetAudioDisconnectedUnexpectedly() {
        mLogger.debug("notifyHeadsetAudioDisconnectedUnexpectedly() enter");

        // Fired by onStateChanged whenever requested audio is found not connected, on every such
        // occasion.
        for (final AudioListener audioListener : audioListeners.snapshot()) {
            audioListener.onHeadsetAudioDisconnectedUnexpectedly();
        }

        mLogger.debug("notifyHeadsetAudioDisconnectedUnexpectedly() leave");
    }

    /**
     * notify headset audio is disconnected by google now
     */
    private void notifyHeadsetAudioDisconnectedByGoogleNow() {
        mLogger.debug("notifyHeadsetAudioDisconnectedByGoogleNow() enter");

        // Fired together with the unexpected-disconnection notice once retryCount has reached 2.
        for (final AudioListener audioListener : audioListeners.snapshot()) {
            audioListener.onHeadsetAudioDisconnectedByGoogleNow();
        }

        mLogger.debug("notifyHeadsetAudioDisconnectedByGoogleNow() leave");
    }

    /**
     * notify headset control state changed
     */
    private void notifyHeadsetControlStatesChanged(final HeadsetControlStates states) {
        mLogger.debug("notifyHeadsetControlStatesChanged() enter");

        for (final AudioListener audioListener : audioListeners.snapshot()) {
            audioListener.onHeadsetControlStatesChanged(states);
        }

        mLogger.debug("notifyHeadsetControlStatesChanged() leave");
    }

    /**
     * notify A2DP control state changed
     */
    private void notifyA2dpControlStatesChanged(final A2dpControlState states) {
        mLogger.debug("notifyA2dpControlStatesChanged() enter");

        for (final AudioListener audioListener : audioListeners.snapshot()) {
            audioListener.onA2dpControlStatesChanged(states);
        }

        mLogger.debug("notifyA2dpControlStatesChanged() leave");
    }

    /**
     * Callers invoke this after releasing the controller lock and pass the route that is current
     * at that moment.
     */
    private void notifyDeviceChanged(final BtAudioRoute newDevice) {
        mLogger.debug("notifyDeviceChanged({}) enter", newDevice.getDeviceType());

        for (final AudioListener audioListener : audioListeners.snapshot()) {
            audioListener.onDeviceChanged(newDevice);
        }

        mLogger.debug("notifyDeviceChanged() leave");
    }

    /**
     * Closes the old route before creating the new one, so two routes never hold audio at the same
     * time. An IOException from close is only logged, so the replacement still happens. The new
     * context takes the latest headset state, A2DP state and SCO controller. The lock is
     * re-entrant, and most callers already hold it.
     */
    private void changeDevice(final DeviceType newDeviceType) {
        mLogger.debug("changeDevice({}) enter", newDeviceType);

        synchronized (this) {
            mLogger.debug("changeDevice() sync");

            try {
                audioDevice.close();
            } catch (final IOException ignore) {
                mLogger.debug("changeDevice() interrupted");
            }

            final BtAudioContext btAudioContext = new BtAudioContext(
                    headsetMonitor,
                    btA2dpMonitor,
                    mAudioManager,
                    audioSessionManager,
                    audioFocusRequester,
                    audioRouteManager,
                    headsetState.getControlUnit(),
                    a2dpState.getProxy(),
                    headsetState.getDevice(),
                    a2dpState.getDevice(),
                    mScoController);

            mLogger.debug("changeDevice() {}", btAudioContext);

            audioDevice =
                    BtAudioRouteFactory.create(mContext, btAudioContext, btControlListener,
                            newDeviceType);
        }

        mLogger.debug("changeDevice() leave");
    }

    public static boolean isHeadsetAudioEnabled(final Context context) {
        // The preference records whether the phone's own mic and speaker are selected, so headset
        // audio counts as enabled when that preference is false.
        return !AbstractBtAudioRoute.getPhoneMicSpeakerSelectedPreference(context);
    }

    public static void setHeadsetAudioEnabled(final Context context, final boolean enabled) {
        // Stores the inverse of enabled, matching the reading in isHeadsetAudioEnabled.
        AbstractBtAudioRoute.setPhoneMicSpeakerSelectedPreference(context, !enabled);
    }


    public int getDeviceState() {
        // Reports the current route's actual audio stream type, not a connection state.
        return audioDevice.getActualAudioStreamType();
    }

    /**
     * check whether headset audio is connected although no audio connection was requested
     *
     * @return true if headset audio is connected without a request.
     */
    public boolean isHeadsetAudioConnectedUnexpectedly() {
        mLogger.debug("isHeadsetAudioConnectedUnexpectedly() enter");

        // Example: request DISCONNECTED with actual CONNECTING gives true, while request CONNECTED
        // with actual CONNECTED gives false. Only a DISCONNECTED request can make the result true.
        final HeadsetConnectionState hcRequest = audioRequestState;
        final HeadsetAudioState hcActual = headsetState.getControlState();

        boolean ret = false;
        try {
            if (hcRequest == HeadsetConnectionState.DISCONNECTED &&
                    hcActual != HeadsetAudioState.DISCONNECTED) {
                ret = true;
            }
            return ret;
        }
        finally {
            mLogger
                    .debug("isHeadsetAudioConnectedUnexpectedly() leave headsetAudioState:{} headsetControlAudioConnectionRequestState:{} return:{}",
                       hcActual, hcRequest, ret);
        }
    }

    /**
     * Check if headset audio is connected.
     */
    public boolean isHeadsetAudioConnected() {
        // Delegates to the route's isSingleRoute, whatever the Bluetooth state is.
        return audioDevice.isSingleRoute();
    }

    /**
     * Gets the battery status of the connected device.
     *
     * This method is blocked until response
     *
     * @return BatteryStatus, or null if the device has no battery status
     */
    public BatteryStatus getConnectedDeviceBatteryStatus()
            throws InterruptedException {
        mLogger.debug("getConnectedDeviceBatteryStatus() enter");

        BatteryStatus ret = null;
        try {
            final DeviceType deviceType = audioDevice.getDeviceType();
            mLogger.debug("getConnectedDeviceBatteryStatus() deviceType:{}", deviceType);
            // Only a KIZI route asks the headset; any other type, including null before detection,
            // returns null at once without waiting.
            if (deviceType == DeviceType.KIZI) {
                ret = requestBatteryStatus();
            }
            else {
                mLogger.debug("getConnectedDeviceBatteryStatus() no battery status");
            }
        }
        catch (final InterruptedException e) {
            mLogger.debug("getConnectedDeviceBatteryStatus() interrupted");
            throw e;
        } finally {
            mLogger.debug("getConnectedDeviceBatteryStatus() leave {}", ret);
        }
        return ret;
    }

    /**
     * Requests the battery status from the headset.
     *
     * The result arrives through the SmartEar listeners; this method waits up to ten seconds for it.
     */
    public BatteryStatus requestBatteryStatus() throws InterruptedException {
        // Only a value passed to onNotifyBatteryStatus can be returned, because setValue runs
        // before countDown; a timeout returns null.
        final BatteryStatus defaultBs = new BatteryStatus(
                -1, -1, BatteryStatus.Charging.UNKNOWN, BatteryStatus.Plugged.UNKNOWN);

        final ValueHolder<BatteryStatus> valueHolder = new ValueHolder<>(defaultBs);
        // A count of one means the first battery notification releases the wait. Later
        // notifications only overwrite the held value.
        final CountDownLatch latch = new CountDownLatch(1);

        // Temporary listener that reacts to battery notifications only; every other callback is
        // deliberately left empty.
        final SmartEarListener listener = new SmartEarListener() {

            @Override
            public void onNotifyBatteryStatus(final BatteryStatus batteryStatus) {
                valueHolder.setValue(batteryStatus);
                latch.countDown();
            }

            @Override
            public void onNotifyWearingStatus(final boolean value) {
                // empty
            }

            @Override
            public void onAddExternalDialogItem(final DialogItem item, final boolean isRdm) {
                // empty
            }

            @Override
            public void onPutSentence(final String sentence) {
                // empty
            }

            @Override
            public void onStartDialog(final boolean isVoiceRecord, final boolean isEnableCompressedAudio) {
                // empty
            }

            @Override
            public void onCancelDialog(final boolean isSilently, final boolean isNotPlayTts) {
                // empty
            }

            @Override
            public void onStartEvent(final Event event) {
                // empty
            }

            @Override
            public void onContinueInteraction(final UUID sessionId) {
                // empty
            }

            @Override
            public void onRespondToConfirmation(final ConfirmResponseCommand responseCommand) {
                // empty
            }

            @Override
            public void onCheckClientUpdate() {
                // empty
            }

            @Override
            public void onVendorCommand() {
                // empty
            }
        };

        try {
            // The listener is added before onFinished is called on the session, so a battery
            // notification that arrives right after the call is still caught.
            smartEarListeners.add(listener);
            smartEarService.onFinished();

            // Waits at most 10 seconds. InterruptedException propagates to the caller, and the
            // finally block removes the listener on every path.
            final boolean await = latch.await(10, TimeUnit.SECONDS);
            return await ? valueHolder.getValue() : null;
        }
        finally {
            smartEarListeners.remove(listener);
        }
    }

    /**
     * Reports an error.
     *
     * @param errCode {@link SAgentErrorCode}.
     */
    public void reportError(final SAgentErrorCode errCode) {
        // Hands the error code to the session unchanged.
        smartEarService.onError(errCode);
    }

    public void sendMessage(final String message, final boolean talkback, final UUID sessionId) {
        // Passes the message, talkback flag and session id to the session's onResponse.
        smartEarService.onResponse(message, talkback, sessionId);
    }

    /**
     * Adds a listener which is notified when smart ear event.
     */
    public void addSmartEarListener(final SmartEarListener listener) {
        // A null listener is rejected with IllegalArgumentException before anything is added; the
        // other add and remove methods do the same.
        com.google.common.base.Preconditions.checkArgument(listener != null);
        smartEarListeners.add(listener);
    }

    /**
     * Adds a listener which is notified when the state of audio focus is changed.
     */
    public void addAudioListener(final AudioListener listener) {
        com.google.common.base.Preconditions.checkArgument(listener != null);
        audioListeners.add(listener);
    }

    /**
     * Acquires audio on the current device once the device is detected.
     */
    public boolean acquireAudio(final AudioAcquireMode audioAcquireMode)
            throws InterruptedException {
        mLogger.debug("acquireAudio({}) enter", audioAcquireMode);

        boolean ret = false;
        try {
            // Returns false without touching streams or the route if detection has not settled
            // within about 3.1 s. If the headset is not connected, waitForDetected returns true at
            // once.
            if (!deviceDetection.waitForDetected()) {
                return ret;
            }

            // Streams are started before the route is asked for audio; releaseAudio stops them
            // before releasing the route.
            audioStreamController.start();

            try {
                // Setting the flag first and clearing it in finally means a headset state callback
                // during the acquire sees it, and it never stays set after an exception.
                audioAcquireInProgress = true;
                ret = audioDevice.acquireAudio(audioAcquireMode);
            }
            finally {
                audioAcquireInProgress = false;
            }
        }
        finally {
            mLogger.debug("acquireAudio() leave {}", ret);
        }
        return ret;
    }

    /**
     * Removes a listener which is notified when smart ear event.
     */
    public void removeSmartEarListener(final SmartEarListener listener) {
        com.google.common.base.Preconditions.checkArgument(listener != null);
        smartEarListeners.remove(listener);
    }

    /**
     * Remove a listener which is notified when the state of audio focus is changed.
     */
    public void removeAudioListener(final AudioListener listener) {
        com.google.common.base.Preconditions.checkArgument(listener != null);
        audioListeners.remove(listener);
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");

        // The session disconnect listener is cleared first, so onDisconnected cannot start
        // detection or rebuild the route during teardown. The controller listener stays
        // registered.
        smartEarService.setDisconnectListener(null);

        try {
            // The route is closed before the handler threads are joined; an IOException is only
            // logged so teardown continues.
            audioDevice.close();
        }
        catch (final IOException ignore) {
            mLogger.debug("close() interrupted");
        }

        btControlListener.close();

        deviceDetection.close();

        // Listeners are removed before each monitor is closed, so a late callback no longer
        // reaches this controller.
        btA2dpMonitor.removeStatesListener(a2dpMonitorListener);
        btA2dpMonitor.close();

        headsetMonitor.removeStatesListener(headsetMonitorListener);
        headsetMonitor.close();

        audioStreamController.close();
        audioRouteManager.close();
        audioFocusRequester.close();
        audioSessionManager.close();

        mLogger.debug("close() leave");
    }

    /**
     * Releases audio without keeping the headset audio connection.
     */
    public long releaseAudioDelayed(final boolean closeStreams) {
        // Passes closeStreams through as the route's mayDelay flag and never keeps the headset
        // audio connection.
        return releaseAudio(closeStreams, false);
    }

    /**
     * Set mute state of SmartEar microphone.
     */
    public void setSmartEarMicEnabled(final boolean enabled) {
        // Hands the flag to the session's onMuted unchanged; no local state is kept.
        smartEarService.onMuted(enabled);
    }

    /**
     * Set mute state of SmartEar speaker.
     */
    public void setSmartEarSpeakerEnabled(final boolean enabled) {
        // Hands the flag to the session's onBusy unchanged.
        smartEarService.onBusy(enabled);
    }

    /**
     * Unconditionally releases audio.
     */
    public long releaseAudio(final boolean mayDelay,
                             final boolean keepAudioConnectionIfHeadset) {
        long ret = 0;
        try {
            mLogger.debug("releaseAudio(mayDelay:{} keepHeadsetAudioConnection:{}) enter", mayDelay,
                      keepAudioConnectionIfHeadset);

            audioStreamController.stop();

            // The returned value is the delay reported by the route; it is 0 only if the route
            // reports 0, since an exception from the route leaves through finally.
            ret = audioDevice.releaseAudio(mayDelay, keepAudioConnectionIfHeadset);
        }
        finally {
            mLogger.debug("releaseAudio() leave delay:{}", ret);
        }
        return ret;
    }

    private final class AudioFocusListenerImpl implements AudioFocusRequester.AudioFocusListener {
        @Override
        public void onAudioFocusChange(final AudioFocusState newAudioFocusState) {
            mLogger.debug("AudioFocusListenerImpl#onAudioFocusChange({}) enter", newAudioFocusState);

            for (final AudioListener audioListener : audioListeners.snapshot()) {
                audioListener.onAudioFocusChange(newAudioFocusState);
            }

            mLogger.debug("AudioFocusListenerImpl#onAudioFocusChange() leave");
        }
    }

    /**
     * Receives headset monitor updates and vendor AT commands; it also runs on
     * BtControlListenerImpl's thread when the request state changes.
     */
    private final class BtHeadsetMonitorStatesListenerImpl
            implements HeadsetMonitorListener {

        /**
         * Only a CONNECTED Bluetooth link is corrected; any other link state returns the input
         * unchanged. With the link CONNECTED, a DISCONNECTED audio state is kept. CONNECTING or
         * CONNECTED becomes CONNECTED or DISCONNECTED depending on the route. Example: with
         * CONNECTING, an acquire in progress and the route not yet connected, the result is
         * CONNECTED on Android P or later and DISCONNECTED before P.
         */
        private HeadsetState correctHeadsetStates(final HeadsetState oldState) {
            HeadsetState newState = oldState;

            try {
                BtConnectionState btConnection = oldState.getState();
                HeadsetAudioState headsetAudio = oldState.getControlState();
                final boolean isHeadsetAudioConnected = audioDevice.isConnected();

                mLogger.debug("BtHeadsetMonitorStatesListenerImpl#correctHeadsetStates() enter " +
                                  "connection:{} audioRequest:{} audioActual:{} isHeadsetAudioConnected:{} "
                                  + "isControllerAcqureAudioInProgress:{}", btConnection,
                          audioRequestState, headsetAudio, isHeadsetAudioConnected,
                          audioAcquireInProgress);

                if (btConnection == BtConnectionState.CONNECTED) {
                    switch (headsetAudio) {
                        case DISCONNECTED:
                            break;
                        case CONNECTING:
                        case CONNECTED:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                // These method is available on Android P later.
                                if (audioAcquireInProgress ||
                                        isHeadsetAudioConnected) {
                                    headsetAudio = HeadsetAudioState.CONNECTED;
                                }
                                else {
                                    headsetAudio = HeadsetAudioState.DISCONNECTED;
                                }
                            }
                            else {
                                // These method is unavailable on Android P earlier.
                                headsetAudio = isHeadsetAudioConnected
                                        ? HeadsetAudioState.CONNECTED
                                        : HeadsetAudioState.DISCONNECTED;
                            }
                            break;
                    }

                    newState = new HeadsetState(
                            oldState.getControlUnit(),
                            oldState.getDevice(),
                            oldState.getAddress(),
                            btConnection,
                            headsetAudio);
                }
                return newState;
            }
            finally {
                mLogger.debug("BtHeadsetMonitorStatesListenerImpl#correctHeadsetStates() leave " +
                                  "connection:{} audioRequest:{} audioActual:{}",
                          newState.getState(), audioRequestState, newState.getControlState());
            }
        }

        /**
         * Runs under the controller lock to store the corrected state, update retryCount and start
         * or stop detection. The listeners are notified after the lock is released, in a fixed
         * order: control states, then unexpected disconnection, then the two-drop case, then
         * device change.
         */
        @Override
        public void onStateChanged(final HeadsetState headsetState) {
            boolean isUnexpectedDisconnection = false;
            boolean isGoogleNowDisconnection = false;
            boolean isDeviceChanged = false;

            mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onStatesChanged(connection:{}, " +
                      "audioActual:{}) enter audioRequest:{}",
                      headsetState.getState(), headsetState.getControlState(), audioRequestState);

            synchronized (HeadsetAudioController.this) {
                mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onStatesChanged() sync");

                final HeadsetState oldHeadsetState = HeadsetAudioController.this.headsetState;
                HeadsetAudioController.this.headsetState = correctHeadsetStates(headsetState);

                //--------------------------------------------------
                // Audio was requested but is not connected: count the drops
                // while speech recognition reports activity
                //--------------------------------------------------

                if (audioRequestState == HeadsetConnectionState.CONNECTED &&
                        HeadsetAudioController.this.headsetState.getControlState() != HeadsetAudioState.CONNECTED) {
                    // Example with time left on ControlTimer: the first unmet request sets
                    // retryCount to 1 (unexpected only), the second to 2 (both notices), and a
                    // third rises to 3 and is held at 2. With no time left the count returns to 0,
                    // so only the unexpected notice fires.
                    if (0 < ControlTimer.getDurationUntilControlEnd()) {
                        HeadsetAudioController.this.retryCount++;
                    }
                    else {
                        HeadsetAudioController.this.retryCount = 0;
                    }

                    if (2 > HeadsetAudioController.this.retryCount) {
                        isUnexpectedDisconnection = true;
                    }
                    else {
                        HeadsetAudioController.this.retryCount = 2;
                        isUnexpectedDisconnection = true;
                        isGoogleNowDisconnection = true;
                    }
                }

                //--------------------------------------------------
                // Device Detection
                //--------------------------------------------------

                final BtConnectionState old = oldHeadsetState.getState();
                final BtConnectionState cur = HeadsetAudioController.this.headsetState.getState();

                // Entering CONNECTED starts detection. Leaving it cancels any pending fallback,
                // forgets the AMURO address and rebuilds the route with no type. The SmartEar
                // address is kept, because it is cleared only by the session.
                if (old != BtConnectionState.CONNECTED && cur == BtConnectionState.CONNECTED) {
                    deviceDetection.start();
                }
                else if (old == BtConnectionState.CONNECTED && cur != BtConnectionState.CONNECTED) {
                    deviceDetection.stop();
                    amuroConnection = null;
                    changeDevice(null);
                    isDeviceChanged = true;
                }
            }

            // The stored, corrected state is sent together with the current request state; this
            // notice goes out on every call.
            notifyHeadsetControlStatesChanged(
                    new HeadsetControlStates(
                            HeadsetAudioController.this.headsetState,
                            HeadsetAudioController.this.audioRequestState));

            if (isUnexpectedDisconnection) {
                notifyHeadsetAudioDisconnectedUnexpectedly();
            }

            if (isGoogleNowDisconnection) {
                notifyHeadsetAudioDisconnectedByGoogleNow();
            }

            if (isDeviceChanged) {
                notifyDeviceChanged(audioDevice);
            }

            mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onStatesChanged() leave");
        }

        @Override
        public void onCommand(final AtResponse venderSpecificEvent) {
            try {
                mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onVenderSpecificEvent({}) enter", venderSpecificEvent);

                final XEventResponse response = XEventResponse.parse(venderSpecificEvent);

                // On a non-AMURO route, the device from the command is recorded and detection is
                // restarted. That can switch the route to AMURO at once, and the checks below then
                // already see AMURO for this same command.
                if (audioDevice.getDeviceType() != DeviceType.AMURO) {
                    synchronized (HeadsetAudioController.this) {
                        amuroConnection = response.getDevice();
                    }

                    deviceDetection.start();
                }

                if (audioDevice.getDeviceType() == DeviceType.AMURO) {
                    // The response's auto gain flag is stored on the route as the phone
                    // mic/speaker selection and passed to every AudioListener.
                    final boolean selectedSpeaker = response.isAutoGain();
                    audioDevice.setPhoneMicSpeakerSelectedDeviceState(selectedSpeaker);

                    for (final AudioListener audioListener : audioListeners.snapshot()) {
                        audioListener.onMicSpeakerSelectionChanged(selectedSpeaker);
                    }
                }

                // Echo-cancel and noise-suppress flags are acted on only while audio is not
                // connected without a request.
                if (audioDevice.getDeviceType() == DeviceType.AMURO &&
                        !isHeadsetAudioConnectedUnexpectedly()) {
                    if (response.isEchoCancel()) {
                        for (final SmartEarListener smartEarListener : smartEarListeners.snapshot()) {
                            // A separate event is built for each SmartEarListener with the
                            // summary-info-on option.
                            EventBuilder2 builder = new EventBuilder2(
                                    SummaryInfoKeys.summaryInfoMain);
                            builder.withOption(SummaryInfoKeys.summaryInfoAllOnType,
                                               "SUMMARY_INFO_ON");
                            smartEarListener.onStartEvent(builder.build());
                        }
                    }

                    if (response.isNoiseSuppress()) {
                        for (final SmartEarListener smartEarListener : smartEarListeners.snapshot()) {
                            smartEarListener.onVendorCommand();
                        }
                    }
                }
            }
            catch (final ParseException ignore) {
                mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onVenderSpecificEvent() non SmartCar");
            }
            finally {
                mLogger.debug("BtHeadsetMonitorStatesListenerImpl#onVenderSpecificEvent() leave");
            }
        }
    }

    private final class BtA2dpMonitorStatesListenerImpl
            implements BtA2dpMonitorListener {

        @Override
        public void onStateChanged(final A2dpDeviceState a2dpDeviceState) {
            mLogger.debug("BtA2dpMonitorStatesListenerImpl#onStatesChanged(connection:{}) enter",
                      a2dpDeviceState.getState());

            // The new state is kept and passed on right away; the route is not rebuilt here.
            a2dpState = a2dpDeviceState;

            notifyA2dpControlStatesChanged(new A2dpControlState(a2dpState));

            mLogger.debug("BtA2dpMonitorStatesListenerImpl#onStatesChanged() leave");
        }
    }

    /**
     * Runs a one-shot fallback on its own handler thread. When no announced address matches the
     * connected headset, start schedules run after timeoutMillis; run switches to GENERIC if
     * nothing has been matched by then, and stop cancels it.
     */
    private final class DeviceDetection implements Closeable, Runnable {

        private final HandlerThread mHandlerThread = new HandlerThread(getClass().getSimpleName());
        private final Handler mHandler;
        private final long timeoutMillis;

        public DeviceDetection(final long timeoutMillis) {
            mLogger.debug("DeviceDetection#ctor(timeout:{}) enter", timeoutMillis);

            this.timeoutMillis = timeoutMillis;

            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());

            mLogger.debug("DeviceDetection#ctor() leave");
        }

        /**
         * Polls every 100 ms and counts time by iterations, not by the clock. The loop runs while
         * elapsed is below timeoutMillis + 100, giving 31 checks at 3000 ms before returning
         * false. It returns true once the headset is not connected or the route has a device type.
         */
        public boolean waitForDetected() throws InterruptedException {
            try {
                mLogger.debug("DeviceDetection#waitForDetected() enter");

                final long start = 0L;
                long elapsed = start;
                while (elapsed < timeoutMillis + 100L) {
                    if (headsetState.getState() != BtConnectionState.CONNECTED ||
                            audioDevice.getDeviceType() != null) {
                        return true;
                    }

                    Thread.sleep(100L);
                    elapsed += 100L;
                }
                mLogger.debug("DeviceDetection#waitForDetected() timeout");
                return false;
            }
            catch (final InterruptedException e) {
                mLogger.debug("DeviceDetection#waitForDetected() interrupted");
                throw e;
            }
            finally {
                mLogger.debug("DeviceDetection#waitForDetected() leave");
            }
        }

        @Override
        public void close() {
            mLogger.debug("DeviceDetection#close() enter");
            // quitSafely lets messages that are already due finish but drops a fallback scheduled
            // for later; join then waits for the thread to end.
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join();
            }
            catch (final InterruptedException ignore) {
                mLogger.debug("DeviceDetection#close() interrupted");
            }
            mLogger.debug("DeviceDetection#close() leave");
        }

        @Override
        public void run() {
            mLogger.debug("DeviceDetection#run() enter");
            boolean isDeviceChanged = false;
            // Falls back to GENERIC only if the headset is still connected, no SmartEar or AMURO
            // address is known, and the route is not already GENERIC.
            synchronized (HeadsetAudioController.this) {
                mLogger.debug("DeviceDetection#run() sync");
                if (headsetState.getState() == BtConnectionState.CONNECTED &&
                        smartEarConnection == null &&
                        amuroConnection == null &&
                        audioDevice.getDeviceType() != DeviceType.GENERIC) {
                    isDeviceChanged = true;
                    changeDevice(DeviceType.GENERIC);
                }
            }
            if (isDeviceChanged) {
                notifyDeviceChanged(audioDevice);
            }
            mLogger.debug("DeviceDetection#run() leave");
        }

        public void start() {
            // Cancels any pending fallback first, so repeated starts leave at most one scheduled
            // run.
            stop();

            mLogger.debug("DeviceDetection#start() enter");
            boolean isDeviceChanged = false;
            synchronized (HeadsetAudioController.this) {
                mLogger.debug("DeviceDetection#start() sync");
                if (headsetState.getState() == BtConnectionState.CONNECTED) {
                    final AudioDevice headset = headsetState.getAddress();
                    // The SmartEar address is checked before the AMURO address, so KIZI wins if
                    // both match the headset. A match cancels the fallback and rebuilds the route
                    // only if its type differs.
                    if (AudioDevice.matches(headset, smartEarConnection)) {
                        deviceDetection.stop();

                        if (audioDevice.getDeviceType() != DeviceType.KIZI) {
                            isDeviceChanged = true;
                            changeDevice(DeviceType.KIZI);
                        }
                    }
                    else if (AudioDevice.matches(headset, amuroConnection)) {
                        deviceDetection.stop();

                        if (audioDevice.getDeviceType() != DeviceType.AMURO) {
                            isDeviceChanged = true;
                            changeDevice(DeviceType.AMURO);
                        }
                    }
                    else {
                        // the current device is announced while detection is pending
                        isDeviceChanged = true;
                        mHandler.postDelayed(this, timeoutMillis);
                    }
                }
            }
            if (isDeviceChanged) {
                notifyDeviceChanged(audioDevice);
            }
            mLogger.debug("DeviceDetection#start() leave");
        }

        public void stop() {
            mLogger.debug("DeviceDetection#stop() enter");
            // Only removes the pending fallback run; the handler thread keeps running until close.
            mHandler.removeCallbacks(this);
            mLogger.debug("DeviceDetection#stop() leave");
        }
    }

    /**
     * Receives request-state changes from the current route; every route built by the factory gets
     * this same instance.
     */
    private final class BtControlListenerImpl implements Closeable, HeadsetStateListener {

        private final HandlerThread mHandlerThread = new HandlerThread(getClass().getSimpleName());
        private final Handler mHandler;

        private BtControlListenerImpl() {
            mLogger.debug("BtControlListenerImpl#ctor() enter");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper());
            mLogger.debug("BtControlListenerImpl#ctor() leave");
        }

        @Override
        public void close() {
            mLogger.debug("BtControlListenerImpl#close() enter");
            mHandlerThread.quitSafely();

            try {
                mHandlerThread.join();
            }
            catch (final InterruptedException ignore) {
                mLogger.debug("BtControlListenerImpl#close() interrupted");
            }
            mLogger.debug("BtControlListenerImpl#close() leave");
        }

        @Override
        public void onStateChanged(final HeadsetConnectionState newState) {
            mLogger.debug("BtControlListenerImpl#onHeadsetAudioConnectionRequestStateChanged({}) enter", newState);

            // The request state is stored at once on the caller's thread. The stored headset state
            // is then fed back through onStateChanged on this class's own thread, so correction,
            // retry counting and notices run against the new request.
            audioRequestState = newState;

            mHandler.post
                    (
                            new Runnable() {
                                @Override
                                public void run() {
                                    mLogger
                                            .debug("BtControlListenerImpl#onHeadsetAudioConnectionRequestStateChanged() run enter");
                                    headsetMonitorListener.onStateChanged(headsetState);
                                    mLogger
                                            .debug("BtControlListenerImpl#onHeadsetAudioConnectionRequestStateChanged() run leave");
                                }
                            }
                    );
            mLogger
                    .debug("BtControlListenerImpl#onHeadsetAudioConnectionRequestStateChanged() leave");
        }
    }

    private final class SmartEarConnectionListenerImpl
            implements AgentSession.SessionListener.DisconnectListener {

        /**
         * Keeps the latest SCO controller for the next route context. Detection restarts only when
         * the announced address actually differs; equalsNullable accepts null on either side.
         */
        @Override
        public void onAudioRoute(final AudioDevice audioDevice, final ScoController mScoController) {
            mLogger.debug("SmartEarConnectionListenerImpl#onConnected({}) enter", audioDevice);

            synchronized (HeadsetAudioController.this) {
                mLogger.debug("SmartEarConnectionListenerImpl#onConnected() sync");
                HeadsetAudioController.this.mScoController = mScoController;

                if (!AudioDevice.equalsNullable(smartEarConnection, audioDevice)) {
                    HeadsetAudioController.this.smartEarConnection = audioDevice;
                    deviceDetection.start();
                }
            }
            mLogger.debug("SmartEarConnectionListenerImpl#onConnected() leave");
        }

        @Override
        public void onDisconnected() {
            // A non-KIZI route is left alone; only the SmartEar address is forgotten.
            boolean isDeviceChanged = false;

            mLogger.debug("SmartEarConnectionListenerImpl#onDisconnected() enter");

            synchronized (HeadsetAudioController.this) {
                mLogger.debug("SmartEarConnectionListenerImpl#onDisconnected() sync");
                smartEarConnection = null;

                if (audioDevice.getDeviceType() == DeviceType.KIZI) {
                    isDeviceChanged = true;

                    // A KIZI route is dropped for one with no type, and detection restarts so an
                    // AMURO match or the GENERIC fallback can take over.
                    deviceDetection.stop();
                    changeDevice(null);
                    deviceDetection.start();
                }
            }
            if (isDeviceChanged) {
                notifyDeviceChanged(audioDevice);
            }

            mLogger.debug("SmartEarConnectionListenerImpl#onDisconnected() leave");
        }
    }

    /**
     * Maps each session callback to one SmartEarListener method, in some cases under another name.
     * For example onFlags becomes onStartDialog and onRecording becomes onNotifyWearingStatus.
     */
    private final class SmartEarEventListenerImpl
            implements AgentSession.SessionListener.ListenerCallback {

        @Override
        public void onConfirm(final ConfirmResponseCommand responseCommand) {
            mLogger.debug("SmartEarEventListenerImpl#onRespondToConfirmation({}) enter", responseCommand);

            for (final SmartEarListener listener : smartEarListeners.snapshot()) {
                listener.onRespondToConfirmation(responseCommand);
            }

            mLogger.debug("SmartEarEventListenerImpl#onRespondToConfirmation() leave");
        }

        @Override
        public void onSentence(final String sentence) {
            mLogger.debug("SmartEarEventListenerImpl#onPutSentence() enter");

            for (final SmartEarListener listener : smartEarListeners.snapshot()) {
                listener.onPutSentence(sentence);
            }

            mLogger.debug("SmartEarEventListenerImpl#onPutSentence() leave");
        }

        @Override
        public void onFlags(final boolean isVoiceRecord, final boolean isEnableCompressAudio) {
            mLogger.debug("SmartEarEventListenerImpl#onStartDialog() enter");

            for (final SmartEarListener listener : smartEarListeners.snapshot()) {
                listener.onStartDialog(isVoiceRecord, isEnableCompressAudio);
            }

            mLogger.debug("SmartEarEventListenerImpl#onStartDialog() leave");
        }

        @Override
        public void onOtherFlags(final boolean isSilently,
                                 final boolean keepHeadsetAudioConnection) {
            mLogger.debug("SmartEarEventListenerImpl#onCancelDialog(silently:{} " +
                      "keepHeadsetAudioConnectionHeadset:{}) enter", isSilently,
                      keepHeadsetAudioConnection);

            for (final SmartEarListener listener : smartEarListeners.snapshot()) {
                // The second session flag reaches listeners as onCancelDialog's second argument,
                // without any change.
                listener.onCancelDialog(isSilently, keepHeadsetAudioConnection);
            }

            mLogger.debug("SmartEarEventListenerImpl#onCancelDialog() leave");
        }

        @Override
        public void onReady() {
            mLogger.debug("SmartEarEventListenerImpl#onCheckClientUpdate() enter");

            for (final SmartEarListener listener : smartEarListeners.snapshot()) {
                listener.onCheckClientUpdate();
            }

            mLogger.debug("SmartEarEventListenerImpl#onCheckClientUpdate() leave");
        }

        @Override
        public void onEvent(final Event event) {
            mLogger.debug("SmartEarEventListenerImpl#onStartEvent({}) enter", event);

            for (final SmartEarListener listener : smartEarListeners.snapshot()) {
                listener.onStartEvent(event);
            }

            mLogger.debug("SmartEarEventListenerImpl#onStartEvent() leave");
        }

        @Override
        public void onRecording(final boolean value) {
            mLogger.debug("SmartEarEventListenerImpl#onNotifyWearingStatus({}) enter", value);

            for (final SmartEarListener listener : smartEarListeners.snapshot()) {
                listener.onNotifyWearingStatus(value);
            }

            mLogger.debug("SmartEarEventListenerImpl#onNotifyWearingStatus() leave");
        }

        @Override
        public void onBattery(final BatteryStatus info) {
            mLogger.debug("SmartEarEventListenerImpl#onNotifyBatteryStatus({}) enter", info);

            for (final SmartEarListener listener : smartEarListeners.snapshot()) {
                // This is the path by which requestBatteryStatus receives its reply, through its
                // temporary listener.
                listener.onNotifyBatteryStatus(info);
            }

            mLogger.debug("SmartEarEventListenerImpl#onNotifyBatteryStatus() leave");
        }

        @Override
        public void onDialogItem(final DialogItem item, final boolean isRdm) {
            mLogger.debug("SmartEarEventListenerImpl#onAddExternalDialogItem({}, {}) enter", item, isRdm);

            for (final SmartEarListener listener : smartEarListeners.snapshot()) {
                listener.onAddExternalDialogItem(item, isRdm);
            }

            mLogger.debug("SmartEarEventListenerImpl#onAddExternalDialogItem() leave");
        }

        @Override
        public void onContinue(final UUID sessionId) {
            mLogger.debug("SmartEarEventListenerImpl#onContinueInteraction({}) enter", sessionId);

            for (final SmartEarListener listener : smartEarListeners.snapshot()) {
                listener.onContinueInteraction(sessionId);
            }

            mLogger.debug("SmartEarEventListenerImpl#onContinueInteraction() leave");
        }
    }
}
