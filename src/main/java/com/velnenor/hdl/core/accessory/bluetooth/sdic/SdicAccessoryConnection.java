/*
 * Turns callbacks from one SdicLinkWrapper into the generic AccessoryConnection contract. Five
 * anonymous link listeners are registered on the link as soon as the object is built. The
 * connection-state listener relays connected, failed and disconnected to the state notifier. The
 * battery, gesture, user-action and activity listeners each turn a link callback into a message of
 * type T through the event builder and hand it to the message notifier. When the link reports
 * disconnection, or close is called, all five listeners are removed, so each instance relays
 * events for a single link session. Outgoing messages go through the message sender only when they
 * are SdicCommand instances.
 */
package com.velnenor.hdl.core.accessory.bluetooth.sdic;

import com.velnenor.device.ActivityType;
import com.velnenor.device.ConnectivityState;
import com.velnenor.device.GestureType;
import com.velnenor.device.RecognitionState;
import com.velnenor.device.SocketError;
import com.velnenor.device.TouchAction;
import com.velnenor.hdl.core.accessory.AccessoryConnection;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageListener;
import com.velnenor.hdl.core.accessory.AccessoryMessageNotifier;
import com.velnenor.hdl.core.accessory.SendStatusListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.command.SdicCommand;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicActivityRecognitionListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicBatteryStateListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicConnectionStateListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicGestureListener;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicLinkWrapper;
import com.velnenor.hdl.core.accessory.bluetooth.sdic.wrapper.SdicUserActionListener;
import com.velnenor.hdl.core.utils.HostAppLog;

public class SdicAccessoryConnection<T> implements AccessoryConnection<T> {

    private static final Class<SdicAccessoryConnection> LOG_TAG = SdicAccessoryConnection.class;
    /**
     * Uses the SDIC-specific notifier so link SocketError values can be passed straight to
     * notifyConnectionFailed.
     */
    private final SdicAccessoryConnectionStateNotifier mConnectionStateNotifier = new SdicAccessoryConnectionStateNotifier();
    private final AccessoryMessageNotifier<T> mMessageNotifier = new AccessoryMessageNotifier<T>();

    private final SdicConnectionStateListener mConnectionStateListener = new SdicConnectionStateListener() {
        @Override
        public void onConnected() {
            mConnectionStateNotifier.notifyConnectionState(true);
        }

        @Override
        public void onConnectionFailed(SocketError error) {
            mConnectionStateNotifier.notifyConnectionFailed(error);
        }

        @Override
        public void onDisconnected() {
            mConnectionStateNotifier.notifyConnectionState(false);
            // Removing the link listeners on disconnect ends this instance's session; a later
            // reconnect needs a fresh connection object.
            unregisterSdicListener();
        }
    };

    private final SdicBatteryStateListener mBatteryStateListener = new SdicBatteryStateListener() {

        @Override
        public void onChargerConnected() {
            // Charger changes become a charger-connection event carrying true here and false in
            // onChargerDisconnected.
            T event = mEventBuilder.buildChargerConnectionChangedEvent(true);
            mMessageNotifier.notifyMessage(event);
        }

        @Override
        public void onChargerDisconnected() {
            T event = mEventBuilder.buildChargerConnectionChangedEvent(false);
            mMessageNotifier.notifyMessage(event);
        }

        @Override
        public void onBatteryLevelChanged(int plugged, int level) {
            // Both plugged and level are passed unchanged to the event builder.
            T event = mEventBuilder.buildBatteryLevelChangedEvent(plugged, level);
            mMessageNotifier.notifyMessage(event);
        }
    };

    private final SdicGestureListener mGestureListener = new SdicGestureListener() {

        @Override
        public void onGestureDetected(GestureType gestureType) {
            T event = mEventBuilder.buildGestureDetectedEvent(gestureType);
            mMessageNotifier.notifyMessage(event);
        }
    };

    private final SdicUserActionListener mUserActionListener = new SdicUserActionListener() {

        @Override
        public void onAction(TouchAction touchAction) {
            // Touch actions become user-action events, one message per callback.
            T event = mEventBuilder.buildUserActionDetectedEvent(touchAction);
            mMessageNotifier.notifyMessage(event);
        }
    };

    private final SdicActivityRecognitionListener mActivityRecognitionListener = new SdicActivityRecognitionListener() {
        @Override
        public void onActivityDetected(ActivityType activityType) {
            T event = mEventBuilder.buildActivityDetectedEvent(activityType);
            mMessageNotifier.notifyMessage(event);
        }

        @Override
        public void onRecognitionStateChanged(RecognitionState recognitionState) {
            // Recognition state changes are relayed as their own event type, separate from
            // detected activities.
            T event = mEventBuilder.buildActivityRecognitionStateChangedEvent(recognitionState);
            mMessageNotifier.notifyMessage(event);
        }
    };

    private final SdicAccessoryMessageSender<T> mMessageSender;
    private final SdicAccessoryEventBuilder<T> mEventBuilder;
    private final SdicLinkWrapper mSdicLink;

    public SdicAccessoryConnection(SdicLinkWrapper link,
                                   SdicAccessoryEventBuilder eventBuilder,
                                   SdicAccessoryMessageSender messageSender) {
        mSdicLink = link;
        mEventBuilder = eventBuilder;

        mMessageSender = messageSender;

        // Listeners are attached during construction, so the link feeds this object from the
        // moment the factory creates it.
        registerSdicListener();
    }

    private void registerSdicListener() {
        mSdicLink.registerSdicConnectionStateListener(mConnectionStateListener);
        mSdicLink.registerBatteryStateListener(mBatteryStateListener);
        mSdicLink.registerGestureListener(mGestureListener);
        mSdicLink.registerSdicUserActionListener(mUserActionListener);
        mSdicLink.registerActivityRecognitionListener(mActivityRecognitionListener);
    }

    private void unregisterSdicListener() {
        mSdicLink.unregisterSdicConnectionStateListener(mConnectionStateListener);
        mSdicLink.unregisterBatteryStateListener(mBatteryStateListener);
        mSdicLink.unregisterGestureListener(mGestureListener);
        mSdicLink.unregisterSdicUserActionListener(mUserActionListener);
        mSdicLink.unregisterActivityRecognitionListener(mActivityRecognitionListener);
    }

    @Override
    public void close() {
        // Disconnect and the false notification happen only when the link is not already
        // Disconnected; the listeners are removed in every case.
        if (mSdicLink.getSdicConnectionState() != ConnectivityState.Disconnected) {
            mSdicLink.disconnect();
            mConnectionStateNotifier.notifyConnectionState(false);
        }
        unregisterSdicListener();
    }

    @Override
    public boolean isConnected() {
        // Only the Connected state counts; every other link state reports false.
        return mSdicLink.getSdicConnectionState() == ConnectivityState.Connected;
    }

    @Override
    public void post(T message) {
        // Only SdicCommand messages go to the message sender together with the link; any other
        // message is logged with its class name and dropped.
        if (message instanceof SdicCommand) {
            mMessageSender.request(message, mSdicLink);
        } else {
            HostAppLog.w(LOG_TAG, "!!! avoid cast error: " + message.getClass().getSimpleName());
        }
    }

    @Override
    public void post(T message, SendStatusListener l) {
        // do nothing
    }

    @Override
    public void registerConnectionStateListener(AccessoryConnectionStateListener l) {
        mConnectionStateNotifier.add(l);
    }

    @Override
    public void registerMessageListener(AccessoryMessageListener<T> l) {
        mMessageNotifier.add(l);
    }

    @Override
    public void unregisterConnectionStateListener(AccessoryConnectionStateListener l) {
        mConnectionStateNotifier.remove(l);
    }

    @Override
    public void unregisterMessageListener(AccessoryMessageListener<T> l) {
        mMessageNotifier.remove(l);
    }
}
