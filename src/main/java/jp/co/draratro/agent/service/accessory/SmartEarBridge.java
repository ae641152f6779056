package jp.co.draratro.agent.service.accessory;

import android.os.Handler;
import android.os.HandlerThread;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.io.IOException;
import java.util.UUID;

import jp.co.draratro.agent.client.ScoController;
import jp.co.draratro.agent.client.audio.bt.AudioDevice;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.notification.ExternalNotificationHelper;

import org.a.Logger;
import org.a.LoggerFactory;

/**
 * Implementation to bridge for SmartEar.<br>
 * Calls from either side are handed over on that side's own handler thread.
 */
public final class SmartEarBridge implements AgentSession {

    /**
     * Logger methods are named by single letters; each call here only passes a fixed text or a
     * pattern with its arguments.
     */
    private final Logger mLogger = LoggerFactory.eW(getClass().getSimpleName());

    /**
     * Handed out through getListener(); events pushed into it reach whatever ControllerListener is
     * currently set, on the client handler thread.
     */
    private final SessionListener clientSide;
    /**
     * Handed out through getController(); calls on it reach whatever ListenerCallback is currently
     * set, on the service handler thread.
     */
    private final Controller serviceSide;

    /**
     * Set and cleared only on the service handler thread; setDisconnectListener reads it on the
     * caller's thread, so it may see a stale pair.
     */
    private AudioDevice connectedDevice;
    private ScoController mScoController;

    /**
     * Default listeners only log, so every current listener is always non-null and posted
     * runnables never need a null check.
     */
    private final SessionListener.DisconnectListener defaultConnectionListener = new ConnectionListenerImpl();
    private final SessionListener.ListenerCallback defaultListener = new SmartEarListenerImpl();
    private final Controller.ControllerListener defaultSAgentListener = new SAgentListenerImpl();

    /**
     * Each current field is replaced from arbitrary threads and read from a handler thread with no
     * synchronization or volatile, so a swap may not be visible at once to runnables already
     * queued.
     */
    private SessionListener.DisconnectListener currentConnectionListener = defaultConnectionListener;
    private SessionListener.ListenerCallback currentListener = defaultListener;
    private Controller.ControllerListener currentSAgentListener = defaultSAgentListener;

    /**
     * Constructor
     */
    public SmartEarBridge() {
        // Both handler threads start here, so every instance must be closed or two threads stay
        // alive.
        mLogger.eS("ctor() enter");
        clientSide = new ClientSideImpl();
        serviceSide = new ServiceSideImpl();
        mLogger.eS("ctor() leave");
    }

    @Override
    public SessionListener getListener() {
        return clientSide;
    }

    @Override
    public Controller getController() {
        return serviceSide;
    }

    /**
     * Closes the service side first, then the client side; a failure in the first is logged and
     * never prevents the second.
     */
    @Override
    public void close() {
        mLogger.eS("close() enter");
        // ServiceSideImpl.close declares no checked exception, so this catch is only needed
        // because of the Controller interface type.
        try {
            serviceSide.close();
        } catch (IOException exception) {
            mLogger.eS("close() mServiceSide.close() IOException");
        }
        try {
            clientSide.close();
        } catch (IOException exception) {
            mLogger.eS("close() mClientSide.close() IOException");
        }
        mLogger.l("close() leave", Thread.currentThread().getId());
    }
    
    /**
     * Implementation of {@link AgentSession.SessionListener}.<br>
     * This is implementation for Client.
     */
    private final class ClientSideImpl implements SessionListener {

        /**
         * Client-side thread; all ControllerListener callbacks run on it in the order they were
         * posted.
         */
        private final HandlerThread mHandlerThread;
        private final Handler mHandler;

        /** Constructor */
        ClientSideImpl() {
            mLogger.eS("ClientSideImpl#ctor() enter");
            this.mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            this.mHandler = new Handler(this.mHandlerThread.getLooper());
            // Notifications from ExternalNotificationHelper are also queued on this thread, so
            // they are ordered with the callbacks below and stop once close quits the looper.
            ExternalNotificationHelper.getInstance().setNotificationHandler(mHandler);
            mLogger.eS("ClientSideImpl#ctor() leave");
        }

        @Override
        public void onError(final SAgentErrorCode errorCode) {
            // The error code is captured by value; the listener is read when the runnable runs,
            // not when it is posted.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentSAgentListener.onError(errorCode);
                }
            });
        }

        @Override
        public void onResponse(final String sentence, final boolean partialResult, final UUID resultId) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentSAgentListener.onResponse(sentence,partialResult,resultId);
                }
            });
        }

        /**
         * Runs synchronously on the caller's thread, not the handler.
         */
        @Override
        public void setDisconnectListener(final AgentSession.SessionListener.DisconnectListener listener) {
            // A null argument restores the logging default rather than storing null.
            currentConnectionListener = (listener == null) ? defaultConnectionListener : listener;
            // Replays the current state at once: a newly set listener hears either the stored
            // route or a disconnect, so it never has to wait for the next change. Both fields must
            // be non-null to count as connected.
            if (connectedDevice != null && mScoController != null) {
                currentConnectionListener.onAudioRoute(connectedDevice, mScoController);
            } else {
                currentConnectionListener.onDisconnected();
            }
        }

        /**
         * Takes effect for runnables that run after this store; nothing is replayed.
         */
        @Override
        public void setControllerListener(ListenerCallback listener) {
            currentListener = (listener == null) ? defaultListener : listener;
        }

        @Override
        public void onFinished() {
            // A finished signal from the client becomes onReady on the service listener.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentSAgentListener.onReady();
                }
            });
        }

        /**
         * quitSafely lets already queued runnables run, then join waits for them, so no callback
         * fires after close returns. Posts made after this are dropped by the quit looper.
         */
        @Override
        public void close() {
            mLogger.eS("ClientSideImpl#close() enter");
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join();
            } catch (InterruptedException e) {
                mLogger.eS("ClientSideImpl#close() interrupted");
            }
            mLogger.eS("ClientSideImpl#close() leave");
        }

        @Override
        public void onBusy(final boolean isBusy) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentSAgentListener.onBusy(isBusy);
                }
            });
        }

        @Override
        public void onMuted(final boolean isMuted) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentSAgentListener.onMuted(isMuted);
                }
            });
        }
    }

    /**
     * Implementation of {@link AgentSession.Controller}.<br>
     * This is implementation for Service.
     */
    private final class ServiceSideImpl implements Controller {

        /**
         * Service-side thread; every ListenerCallback and connection callback runs on it in
         * posting order, which keeps connect and disconnect ordered with respect to each other.
         */
        private final HandlerThread mHandlerThread;
        private final Handler mHandler;

        /** Constructor */
        ServiceSideImpl() {
            mLogger.eS("ServiceSideImpl#ctor() enter");
            // Named with the full class name, while the client thread uses the simple name.
            this.mHandlerThread = new HandlerThread(ServiceSideImpl.class.getName());
            this.mHandlerThread.start();
            this.mHandler = new Handler(this.mHandlerThread.getLooper());
            mLogger.eS("ServiceSideImpl#ctor() leave");
        }

        @Override
        public void setListener(AgentSession.Controller.ControllerListener listener) {
            // Synchronous like setControllerListener; no replay to the new listener.
            mLogger.l("ServiceSideImpl#setSAgentEventListener({}) enter", listener);
            currentSAgentListener = (listener == null) ? defaultSAgentListener : listener;
            mLogger.eS("ServiceSideImpl#setSAgentEventListener() leave");
        }

        @Override
        public void addExternalDialogItem(final DialogItem item, final boolean launchBubbleView) {
            mLogger.c("ServiceSideImpl#addExternalDialogItem({}, {}) enter", item, launchBubbleView);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.c("ServiceSideImpl#addExternalDialogItem({}, {}) run enter", item, launchBubbleView);
                    currentListener.onDialogItem(item, launchBubbleView);
                    mLogger.eS("ServiceSideImpl#addExternalDialogItem() run leave");
                }
            });
            mLogger.eS("ServiceSideImpl#addExternalDialogItem() leave");
        }

        /**
         * Queues onReady on the client callback; the log texts keep another method name.
         */
        @Override
        public void reset() {
            mLogger.eS("ServiceSideImpl#checkClientUpdate() enter");
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.eS("SmartEarBridgeImpl#checkClientUpdate() run enter");
                    currentListener.onReady();
                    mLogger.eS("SmartEarBridgeImpl#checkClientUpdate() run leave");
                }
            });
            mLogger.eS("ServiceSideImpl#checkClientUpdate() leave");
        }

        @Override
        public void updateBattery(final BatteryStatus batteryStatus) {
            mLogger.l("ServiceSideImpl#notifyBatteryStatus({}) enter", batteryStatus);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.l("ServiceSideImpl#notifyBatteryStatus({}) run enter", batteryStatus);
                    currentListener.onBattery(batteryStatus);
                    mLogger.eS("ServiceSideImpl#notifyBatteryStatus() run leave");
                }
            });
            mLogger.eS("ServiceSideImpl#notifyBatteryStatus() leave");
        }

        @Override
        public void sendConfirmResponse(final ConfirmResponseCommand command) {
            mLogger.l("ServiceSideImpl#respondToConfirmation({}) enter", command);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.l("ServiceSideImpl#respondToConfirmation({}) run enter", command);
                    currentListener.onConfirm(command);
                    mLogger.eS("ServiceSideImpl#respondToConfirmation() run leave");
                }
            });
            mLogger.eS("ServiceSideImpl#respondToConfirmation() leave");
        }

        /**
         * The device and controller are stored on the handler thread, so a connect and a later
         * disconnect are applied in call order.
         */
        @Override
        public void connectBluetooth(final AudioDevice audioDevice, final ScoController scoController) {
            mLogger.eS("ServiceSideImpl#connect() enter");
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.eS("ServiceSideImpl#connect() run enter");
                    // Stored before notifying so that a setDisconnectListener during or after the
                    // callback replays this route.
                    connectedDevice = audioDevice;
                    mScoController = scoController;
                    currentConnectionListener.onAudioRoute(connectedDevice, mScoController);
                    mLogger.eS("ServiceSideImpl#connect() run leave");
                }
            });
            mLogger.eS("ServiceSideImpl#connect() leave");
        }

        /**
         * The flag is passed as the recording state of the callback.
         */
        @Override
        public void setListening(final boolean isWorn) {
            mLogger.l("ServiceSideImpl#notifyWearingStates(isWorn:{}) enter", isWorn);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.l("SmartEarBridgeImpl#notifyWearingStates(isWorn:{}) run enter", isWorn);
                    currentListener.onRecording(isWorn);
                    mLogger.eS("SmartEarBridgeImpl#notifyWearingStates() run leave");
                }
            });
            mLogger.eS("ServiceSideImpl#notifyWearingStates() leave");
        }

        @Override
        public void close() {
            mLogger.eS("ServiceSideImpl#close() enter");
            // Unlike the client side, quitSafely sits inside the try; it throws no
            // InterruptedException, so the behaviour is the same.
            try {
                mHandlerThread.quitSafely();
                mHandlerThread.join();
            } catch (InterruptedException e) {
                mLogger.eS("ServiceSideImpl#close() mHandlerThread join interrupted");
            }
            mLogger.eS("ServiceSideImpl#close() leave");
        }

        @Override
        public void continueInteraction(final UUID speechRecognitionId) {
            mLogger.l("ServiceSideImpl#continueInteraction({}) enter", speechRecognitionId);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.l("ServiceSideImpl#continueInteraction({}) run enter", speechRecognitionId);
                    currentListener.onContinue(speechRecognitionId);
                    mLogger.eS("ServiceSideImpl#continueInteraction() run leave");
                }
            });
            mLogger.eS("ServiceSideImpl#continueInteraction() leave");
        }

        @Override
        public void disconnect() {
            mLogger.eS("ServiceSideImpl#disconnect() enter");
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.eS("ServiceSideImpl#disconnect() run enter");
                    // Cleared before notifying so that a listener set afterwards is replayed
                    // onDisconnected.
                    connectedDevice = null;
                    mScoController = null;
                    currentConnectionListener.onDisconnected();
                    mLogger.eS("ServiceSideImpl#disconnect() run leave");
                }
            });
            mLogger.eS("ServiceSideImpl#disconnect() leave");
        }

        @Override
        public void setAudioFlags(final boolean isOobe, final boolean forceDisableStartingVoice) {
            mLogger.l("ServiceSideImpl#startDialog(isOobe:{}) enter", isOobe);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.l("ServiceSideImpl#startDialog(isOobe:{}) run enter", isOobe);
                    currentListener.onFlags(isOobe, forceDisableStartingVoice);
                    mLogger.eS("ServiceSideImpl#startDialog() run leave");
                }
            });
            mLogger.eS("ServiceSideImpl#startDialog() leave");
        }

        @Override
        public void putSentence(final String sentence) {
            mLogger.l("ServiceSideImpl#putSentence(sentence:{}) enter", sentence);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.l("ServiceSideImpl#putSentence(sentence:{}) run enter", sentence);
                    currentListener.onSentence(sentence);
                    mLogger.eS("ServiceSideImpl#putSentence() run leave");
                }
            });
            mLogger.eS("ServiceSideImpl#putSentence() leave");
        }

        @Override
        public void setDialogFlags(final boolean silently, final boolean keepHeadsetAudioConnection) {
            // Log texts use another method name; arguments pass through unchanged.
            mLogger.c("ServiceSideImpl#cancelDialog(silently:{} keepHeadsetAudioConnection:{}) enter", silently, keepHeadsetAudioConnection);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.c("ServiceSideImpl#cancelDialog(silently:{} keepHeadsetAudioConnection:{}) run enter", silently, keepHeadsetAudioConnection);
                    currentListener.onOtherFlags(silently, keepHeadsetAudioConnection);
                    mLogger.eS("ServiceSideImpl#cancelDialog() run leave");

                }
            });
            mLogger.eS("ServiceSideImpl#cancelDialog() leave");
        }

        @Override
        public void startEvent(final Event event) {
            // Dereferences the event on the caller's thread, so a null event throws here before
            // anything is posted.
            mLogger.l("ServiceSideImpl#startEvent({}) enter", event.getEventType());
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.l("ServiceSideImpl#startEvent({}) run enter", event.getEventType());
                    currentListener.onEvent(event);
                    mLogger.eS("ServiceSideImpl#startEvent() run leave");
                }
            });
            mLogger.eS("ServiceSideImpl#startEvent() leave");
        }
    }

    /**
     * Logging-only default for the service side; keeps currentSAgentListener non-null.
     */
    private final class SAgentListenerImpl implements Controller.ControllerListener {

        @Override
        public void onReady() {
            mLogger.eS("SAgentEventListenerStubImpl#onQueryBatteryStatus() enter");
            mLogger.eS("SAgentEventListenerStubImpl#onQueryBatteryStatus() leave");
        }

        @Override
        public void onError(SAgentErrorCode errorCode) {
            mLogger.l("SAgentEventListenerStubImpl#onDialogError(errorCode:{}) enter", errorCode);
            mLogger.eS("SAgentEventListenerStubImpl#onDialogError() leave");
        }

        @Override
        public void onResponse(String sentence, boolean partialResult, UUID speechRecognitionResultId) {
            mLogger.g("SAgentEventListenerStubImpl#onSpeechRecognitionResult(sentence:{}, partialResult:{}, speechRecognitionResultId:{}) enter",
                    sentence, partialResult, speechRecognitionResultId);
            mLogger.eS("SAgentEventListenerStubImpl#onSpeechRecognitionResult() leave");
        }

        @Override
        public void onBusy(boolean isDialogInProgress) {
            mLogger.l("SAgentEventListenerStubImpl#onDialogStateChanged(isDialogInProgress:{}) enter", isDialogInProgress);
            mLogger.eS("SAgentEventListenerStubImpl#onDialogStateChanged() leave");
        }

        @Override
        public void onMuted(boolean isConfirmationInProgress) {
            mLogger.l("SAgentEventListenerStubImpl#onConfirmationStateChanged(isConfirmationInProgress:{}) enter", isConfirmationInProgress);
            mLogger.eS("SAgentEventListenerStubImpl#onConfirmationStateChanged() leave");
        }
    }

    /**
     * Implementation of {@link AgentSession.SessionListener.ListenerCallback}.<br>
     */
    private final class SmartEarListenerImpl implements SessionListener.ListenerCallback {

        @Override
        public void onReady() {
            mLogger.eS("SmartEarEventListenerStubImpl#onCheckClientUpdate() enter");
            mLogger.eS("SmartEarEventListenerStubImpl#onCheckClientUpdate() leave");
        }

        @Override
        public void onEvent(Event event) {
            // Also dereferences the event, so a null event reaching the default listener throws on
            // the service thread.
            mLogger.l("SmartEarEventListenerStubImpl#onStartEvent({}) enter", event.getEventType());
            mLogger.eS("SmartEarEventListenerStubImpl#onStartEvent() leave");
        }

        @Override
        public void onBattery(BatteryStatus batteryStatus) {
            mLogger.l("SmartEarEventListenerStubImpl#onNotifyBatteryStatus({}) enter", batteryStatus);
            mLogger.eS("SmartEarEventListenerStubImpl#onNotifyBatteryStatus() leave");
        }

        @Override
        public void onConfirm(ConfirmResponseCommand command) {
            mLogger.eS("SmartEarEventListenerStubImpl#onRespondToConfirmation() enter");
            mLogger.eS("SmartEarEventListenerStubImpl#onRespondToConfirmation() leave");
        }

        @Override
        public void onDialogItem(DialogItem item, boolean otherToOne) {
            mLogger.c("SmartEarEventListenerStubImpl#onAddExternalDialogItem({}, {}) enter", item, otherToOne);
            mLogger.eS("SmartEarEventListenerStubImpl#onAddExternalDialogItem() leave");
        }

        @Override
        public void onContinue(UUID speechRecognitionId) {
            mLogger.l("SmartEarEventListenerStubImpl#onContinueInteraction({}) enter", speechRecognitionId);
            mLogger.eS("SmartEarEventListenerStubImpl#onContinueInteraction() leave");
        }

        @Override
        public void onRecording(boolean isWorn) {
            mLogger.l("SmartEarEventListenerStubImpl#onNotifyWearingStatus({}) enter", isWorn);
            mLogger.eS("SmartEarEventListenerStubImpl#onNotifyWearingStatus() leave");
        }

        @Override
        public void onSentence(String sentence) {
            mLogger.l("SmartEarEventListenerStubImpl#onPutSentence(sentence:{}) enter", sentence);
            mLogger.eS("SmartEarEventListenerStubImpl#onPutSentence() leave");
        }

        @Override
        public void onFlags(boolean isOobe, boolean forceDisableStartingVoice) {
            mLogger.c("SmartEarEventListenerStubImpl#onStartDialog(isOobe:{}, forceDisableStartingVoice:{}) enter", isOobe, forceDisableStartingVoice);
            mLogger.eS("SmartEarEventListenerStubImpl#onStartDialog() leave");
        }

        @Override
        public void onOtherFlags(final boolean silently, final boolean keepHeadsetAudioConnection) {
            mLogger.c("SmartEarEventListenerStubImpl#onCancelDialog(silently:{} boolean keepHeadsetAudioConnectionHeadset:{}) enter", silently, keepHeadsetAudioConnection);
            mLogger.eS("SmartEarEventListenerStubImpl#onCancelDialog() leave");
        }
    }

    /**
     * Logging-only default used when no DisconnectListener is set or null is passed.
     */
    private final class ConnectionListenerImpl implements SessionListener.DisconnectListener {

        @Override
        public void onAudioRoute(AudioDevice audioDevice, ScoController scoController) {
            mLogger.l("SmartEarConnectionListenerStubImpl#onConnected({}) enter", audioDevice);
            mLogger.eS("SmartEarConnectionListenerStubImpl#onConnected() leave");
        }

        @Override
        public void onDisconnected() {
            mLogger.eS("SmartEarConnectionListenerStubImpl#onDisconnected() enter");
            mLogger.eS("SmartEarConnectionListenerStubImpl#onDisconnected() leave");
        }
    }
}
