/*
 * Tracks the Bluetooth headset's profile connection and audio state and passes each change, plus
 * vendor-specific AT events, to registered listeners. The constructor starts a HandlerThread, asks
 * the adapter for a headset profile proxy, and registers a broadcast receiver on that thread. The
 * proxy callbacks post a full snapshot of the state to the handler, and broadcasts derive a new
 * state from the previous one; both then notify the listeners. A static debug receiver forwards
 * injected vendor events to the live monitor. close takes these down in roughly reverse order.
 */
package jp.co.draratro.agent.client.audio.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.Closeable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BtHeadsetMonitor implements Closeable {

    private static final Logger LOGGER = LoggerFactory.getLogger(BtHeadsetMonitor.class.getSimpleName());

    /**
     * Used before the proxy connects and again after the headset service disconnects: no control
     * unit, no device, no address, and both the connection and the audio state disconnected.
     */
    private static final HeadsetState EMPTY_STATE = new HeadsetState(null,
            null, null, BtConnectionState.DISCONNECTED, HeadsetAudioState.DISCONNECTED);

    private final BluetoothProfile.ServiceListener serviceListener = new HeadsetServiceListener();

    private final Context mContext;

    /**
     * May be null when createDefault returns null; the constructor and close both check for that
     * before using it.
     */
    private final AdapterProxy headsetProxy;

    private final HandlerThread handlerThread;

    /**
     * The broadcast receiver runs on this handler, and the proxy callbacks and the debug receiver
     * post to it, so currentState is only written on this one thread and updates are applied in
     * order.
     */
    private final Handler handler;

    private final BroadcastReceiver stateReceiver = new HeadsetStateReceiver();

    private final ListenerList<HeadsetMonitorListener> listeners = new ListenerList<>();

    /**
     * Each update builds a new HeadsetState from the previous one instead of changing it in place;
     * close reads this field only after joining the thread.
     */
    private HeadsetState currentState = EMPTY_STATE;


    public BtHeadsetMonitor(Context context) {

        LOGGER.debug("ctor() enter");
        this.mContext = context;
        handlerThread = new HandlerThread(this.getClass().getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        headsetProxy = AdapterProxy.createDefault();

        {
            // If the proxy is null, the && skips getProfileProxy and result is false;
            // onServiceConnected is then never called and the state stays EMPTY_STATE until
            // broadcasts arrive.
            boolean result = headsetProxy != null
                    && headsetProxy.getProfileProxy(context, serviceListener,
                    BluetoothProfile.HEADSET);
            LOGGER.debug((result ? "ctor() getProfileProxy succeeded " : "ctor() getProfileProxy failed"));
        }

        {
            IntentFilter stateIntentFilter = new IntentFilter();
            stateIntentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
            stateIntentFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
            stateIntentFilter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
            stateIntentFilter.addAction("android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT");
            // An intent matches only if every category it carries is in the filter, so this lets
            // vendor events tagged with this category through, while broadcasts with no category
            // still match.
            stateIntentFilter.addCategory(
                    "android.bluetooth.headset.intent.category.companyid.85");
            // Only senders holding the BLUETOOTH permission are delivered, and they run on the
            // handler thread, in sequence with the posted proxy callbacks.
            this.mContext.registerReceiver(stateReceiver,
                    stateIntentFilter, "android.permission.BLUETOOTH", handler);
        }
        // The debug hook is set only after the receiver is in place, and close clears it before
        // anything else is torn down.
        DebugVendorSpecificEventReceiver.setMonitor(this);
        LOGGER.debug("ctor() leave");
    }

    /**
     * Called only on the handler thread, from the receiver or from runnables posted to it.
     */
    private void notifyStatesChanged(HeadsetState headsetState) {
        LOGGER.debug("notifyStatesChanged() {} {} {} {} enter",
                headsetState.getControlUnit(),
                headsetState.getAddress(), headsetState.getState(), headsetState.getControlState());
        for (HeadsetMonitorListener listener : listeners.snapshot()) {
            listener.onStateChanged(headsetState);
        }
        LOGGER.debug("notifyStatesChanged() leave");
    }

    private void notifyVendorSpecificEvent(AtResponse params) {
        LOGGER.debug("notifyVendorSpecificEvent() {} {} {} enter", params.getCommand(), params.getCmdType(), params.getArgs());
        for (HeadsetMonitorListener listener : listeners.snapshot()) {
            listener.onCommand(params);
        }
        LOGGER.debug("notifyVendorSpecificEvent() leave");
    }

    /**
     * checkArgument throws IllegalArgumentException for a null listener, so the list never
     * contains null.
     */
    public void addStatesListener(HeadsetMonitorListener listener) {
        LOGGER.debug("addStatesListener() enter");
        com.google.common.base.Preconditions.checkArgument(listener != null);
        listeners.addListener(listener);
        LOGGER.debug("addStatesListener() leave");
    }

    public void removeStatesListener(HeadsetMonitorListener listener) {
        LOGGER.debug("removeStatesListener() enter");
        com.google.common.base.Preconditions.checkArgument(listener != null);
        listeners.remove(listener);
        LOGGER.debug("removeStatesListener() leave");
    }

    /**
     * Builds the headset state where the proxy callback runs but stores it only through
     * handler.post, so the write stays on the handler thread.
     */
    private final class HeadsetServiceListener
            implements BluetoothProfile.ServiceListener {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            switch (profile) {
                case BluetoothProfile.HEADSET: {
                    final HeadsetWrapper headsetWrapper
                            = HeadsetWrapper.of(BluetoothHeadset.class.cast(proxy));
                    BluetoothDeviceWrapper state = null;
                    BtConnectionState btConnectionState = BtConnectionState.DISCONNECTED;
                    AudioDevice address = null;
                    HeadsetAudioState audioConnectionState =
                            HeadsetAudioState.DISCONNECTED;
                    {
                        // A null wrapper is treated as having no devices; if more than one device
                        // is connected, only the first one is used.
                        List<BluetoothDeviceWrapper> devices = headsetWrapper == null
                                ? new ArrayList<BluetoothDeviceWrapper>()
                                : headsetWrapper.getConnectedDevices();
                        if (devices.size() > 0) {
                            state = devices.get(0);
                            try {
                                // If the address doesn't parse, the assignments below are skipped:
                                // the connection and audio state stay DISCONNECTED and the device
                                // is cleared, but the control unit is still kept in the new state.
                                address = AudioDevice.parse(state.getDevice().getAddress());
                                btConnectionState = BtConnectionState.CONNECTED;
                                audioConnectionState = headsetWrapper.isAudioConnected(state)
                                        ? HeadsetAudioState.CONNECTED
                                        : HeadsetAudioState.DISCONNECTED;
                            } catch (ParseException e) {
                                state = null;
                            }
                        }
                    }
                    // Example: one connected device whose address parses and whose audio link is
                    // up gives a state with this wrapper, that device, CONNECTED and CONNECTED.
                    final HeadsetState headsetState = new HeadsetState(headsetWrapper, state,
                            address, btConnectionState, audioConnectionState);
                    {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                currentState = headsetState;
                                notifyStatesChanged(currentState);
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            switch (profile) {
                case BluetoothProfile.HEADSET: {
                    // EMPTY_STATE also drops the control unit, so a later close passes null to
                    // closeProfileProxy.
                    final HeadsetState headsetState = EMPTY_STATE;
                    {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                currentState = headsetState;
                                notifyStatesChanged(currentState);
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private final class HeadsetStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // btConnectionState holds the current audio state, which carries over into the new
            // state unless the event below resets it.
            HeadsetAudioState btConnectionState = currentState.getControlState();
            final HeadsetState headsetState;
            BluetoothDeviceWrapper bth;
            HeadsetAudioState audioState;
            BtConnectionState btState;
            AudioDevice address;

            Bundle extras;

            final String action = intent.getAction();
            switch (action) {
                // A disconnect clears the device, the address and the audio state. Any other
                // connection value reads the device from the intent and keeps the previous audio
                // state.
                case "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED": {
                    btState = BtConnectionState.fromValue(
                            intent.getIntExtra(BluetoothProfile.EXTRA_STATE,
                                    BluetoothProfile.STATE_DISCONNECTED));
                    bth = null;
                    address = null;
                    if (btState == BtConnectionState.DISCONNECTED) {
                        btConnectionState = HeadsetAudioState.DISCONNECTED;
                    } else {
                        final BluetoothDevice btDevice = BluetoothDevice.class.cast(
                                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                        bth = BluetoothDeviceWrapper.of(btDevice);
                        try {
                            address = bth.getDeviceAddress();
                        } catch (IllegalStateException e) {
                            // the device address is unavailable, so treat the headset as disconnected
                            btState = BtConnectionState.DISCONNECTED;
                            btConnectionState = HeadsetAudioState.DISCONNECTED;
                            bth = null;
                        }
                    }
                    // The control unit from the proxy callback is kept, so connection broadcasts
                    // never replace the proxy wrapper.
                    headsetState = new HeadsetState(currentState.getControlUnit(),
                            bth, address, btState, btConnectionState);
                    break;
                }
                case "android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED":
                    // Audio events count only while the profile is connected; returning here also
                    // skips the notification at the end.
                    if (currentState.getState() != BtConnectionState.CONNECTED) {
                        return;
                    }
                    audioState = HeadsetAudioState.fromValue(
                            intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                                    BluetoothHeadset.STATE_AUDIO_DISCONNECTED));
                    headsetState = new HeadsetState(currentState.getControlUnit(),
                            currentState.getDevice(), currentState.getAddress(),
                            currentState.getState(), audioState);
                    break;
                case "android.media.ACTION_SCO_AUDIO_STATE_UPDATED":
                    if (currentState.getState() != BtConnectionState.CONNECTED) {
                        return;
                    }
                    // Any SCO code other than connected, disconnected or connecting, such as
                    // SCO_AUDIO_STATE_ERROR, keeps the previous audio state.
                    switch (intent.getIntExtra(
                            AudioManager.EXTRA_SCO_AUDIO_STATE,
                            AudioManager.SCO_AUDIO_STATE_DISCONNECTED)) {
                        case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                            audioState = HeadsetAudioState.CONNECTED;
                            break;
                        case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                            audioState = HeadsetAudioState.DISCONNECTED;
                            break;
                        case AudioManager.SCO_AUDIO_STATE_CONNECTING:
                            audioState = HeadsetAudioState.CONNECTING;
                            break;
                        default:
                            audioState = btConnectionState;
                            break;
                    }
                    headsetState = new HeadsetState(currentState.getControlUnit(),
                            currentState.getDevice(), currentState.getAddress(),
                            currentState.getState(), audioState);
                    break;

                // Vendor events leave the state alone and return before the update; they are
                // passed on whether or not the headset is connected, and an intent without extras
                // is ignored.
                case "android.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT": {
                    extras = intent.getExtras();
                    if (extras != null) {
                        final String cmd = String.class.cast(extras.get(
                                "android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD"));
                        final Integer cmdType = Integer.class.cast(extras.get(
                                "android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE"));
                        final Object[] args = Object[].class.cast(extras.get(
                                "android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS"));
                        final AtResponse params = new AtResponse(cmd, cmdType, args);
                        notifyVendorSpecificEvent(params);
                    }
                    return;
                }

                default:
                    return;

            }
            // Reached only by the three state actions above; the vendor event and unknown actions
            // return first, without notifying.
            currentState = headsetState;
            notifyStatesChanged(currentState);
        }
    }

    /**
     * The order matters: clearing the debug hook stops new posts, and clearing listeners silences
     * any runnables still queued. Unregistering stops broadcasts, and joining the thread ensures
     * nothing still runs before the proxy is closed.
     */
    @Override
    public void close() {

        LOGGER.debug("close() enter");

        DebugVendorSpecificEventReceiver.setMonitor(null);
        listeners.clear();

        // unregister BcastReceiver...
        mContext.unregisterReceiver(stateReceiver);

        {
            handlerThread.quitSafely();
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                LOGGER.debug("close() interrupted");
            }
        }

        if (headsetProxy != null) {
            // The control unit is null when the proxy never connected or the service disconnected;
            // null is then passed as the proxy.
            final HeadsetWrapper headsetWrapper = currentState.getControlUnit();
            headsetProxy.closeProfileProxy(BluetoothProfile.HEADSET,
                    headsetWrapper != null
                            ? headsetWrapper.getBluetoothHeadset() : null);
        }
        LOGGER.debug("close() leave");
    }

    /**
     * Declared static so it can be registered on its own; it reaches the monitor only through the
     * static field below, which is guarded by lock.
     */
    public final static class DebugVendorSpecificEventReceiver extends BroadcastReceiver {

        private static final Object lock = new Object();

        private static BtHeadsetMonitor monitor;

        private static void setMonitor(BtHeadsetMonitor monitor) {
            synchronized (lock) {
                DebugVendorSpecificEventReceiver.monitor = monitor;
            }
        }
        @Override
        public void onReceive(Context context, final Intent intent) {
            LOGGER.debug("DebugVendorSpecificEventReceiver#onReceive({})", intent);
            if (intent.getAction().equals("sagent.debug.bluetooth.headset.action.VENDOR_SPECIFIC_HEADSET_EVENT")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    final String cmd = String.class.cast(extras.get(
                            "android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD"));
                    final Integer cmdType = Integer.class.cast(extras.get(
                            "android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE"));
                    final Object[] args = Object[].class.cast(extras.get(
                            "android.bluetooth.headset.extra.VENDOR_SPECIFIC_HEADSET_EVENT_ARGS"));
                    final AtResponse params = new AtResponse(cmd, cmdType, args);
                    // The monitor is checked under the lock, and again when the runnable runs,
                    // because close may clear it in between; the event is only passed on while the
                    // headset is connected.
                    synchronized (lock) {
                        if (monitor != null) {
                            monitor.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (lock) {
                                        if (monitor != null
                                                && monitor.currentState.getState() == BtConnectionState.CONNECTED) {
                                            monitor.notifyVendorSpecificEvent(params);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
            LOGGER.debug("DebugVendorSpecificEventReceiver#onReceive()");
        }
    }

}
