/*
 * Joins a client side and a service side of an agent session so neither calls the other's
 * listeners directly. Calls on the client side (SessionListener) are posted to the client's
 * HandlerThread and delivered there to the ControllerListener the service side registered. Calls
 * on the service side (Controller) are posted to the service's HandlerThread and delivered to the
 * client's ListenerCallback or DisconnectListener. Each current listener starts as a logging-only
 * default and falls back to it when null is set, so delivery needs no null check. The service
 * thread records the connected audio device and SCO controller, which setDisconnectListener
 * replays to a newly set listener.
 */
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation to bridge for SmartEar.<br>
 * Calls from either side are handed over on that side's own handler thread.
 */
public final class SmartEarBridge implements AgentSession {

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    /**
     * Returned by getListener(); its calls travel to currentSAgentListener on the client-side
     * thread.
     */
    private final SessionListener clientSide;
    /**
     * Returned by getController(); its calls travel to currentListener or
     * currentConnectionListener on the service-side thread.
     */
    private final Controller serviceSide;

    /**
     * Set together by connectBluetooth and cleared together by disconnect, both inside runnables
     * on the service-side thread; setDisconnectListener treats the session as connected only when
     * both are non-null.
     */
    private AudioDevice connectedDevice;
    private ScoController mScoController;

    /**
     * These are logging-only defaults, one per listener kind; the current fields below start at
     * them and are reset to them whenever a setter receives null.
     */
    private final SessionListener.DisconnectListener defaultConnectionListener = new ConnectionListenerImpl();
    private final SessionListener.ListenerCallback defaultListener = new SmartEarListenerImpl();
    private final Controller.ControllerListener defaultSAgentListener = new SAgentListenerImpl();

    /**
     * The connection and callback listeners are swapped by the client side and the controller
     * listener by the service side; posted runnables read them when they run, not when they are
     * posted.
     */
    private SessionListener.DisconnectListener currentConnectionListener = defaultConnectionListener;
    private SessionListener.ListenerCallback currentListener = defaultListener;
    private Controller.ControllerListener currentSAgentListener = defaultSAgentListener;

    /**
     * Constructor
     */
    public SmartEarBridge() {
        // Each side's constructor starts its own HandlerThread, so two threads run from here until
        // close().
        mLogger.debug("ctor() enter");
        clientSide = new ClientSideImpl();
        serviceSide = new ServiceSideImpl();
        mLogger.debug("ctor() leave");
    }

    @Override
    public SessionListener getListener() {
        // This is always the instance made in the constructor, as is the Controller from
        // getController().
        return clientSide;
    }

    @Override
    public Controller getController() {
        return serviceSide;
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");
        try {
            // The service side is stopped first; an IOException from either side is only logged,
            // so the other side is still closed.
            serviceSide.close();
        } catch (IOException exception) {
            mLogger.debug("close() mServiceSide.close() IOException");
        }
        try {
            clientSide.close();
        } catch (IOException exception) {
            mLogger.debug("close() mClientSide.close() IOException");
        }
        mLogger.debug("close() leave", Thread.currentThread().getId());
    }
    
    /**
     * Implementation of {@link AgentSession.SessionListener}.<br>
     * This is implementation for Client.
     */
    private final class ClientSideImpl implements SessionListener {

        /**
         * Thread and handler on which every client-side notification reaches
         * currentSAgentListener, in the order the calls were posted.
         */
        private final HandlerThread mHandlerThread;
        private final Handler mHandler;

        /** Constructor */
        ClientSideImpl() {
            mLogger.debug("ClientSideImpl#ctor() enter");
            this.mHandlerThread = new HandlerThread(getClass().getSimpleName());
            mHandlerThread.start();
            this.mHandler = new Handler(this.mHandlerThread.getLooper());
            // The ExternalNotificationHelper singleton is given this handler, which is bound to
            // this thread's looper and so stops running messages once close() quits it.
            ExternalNotificationHelper.getInstance().setNotificationHandler(mHandler);
            mLogger.debug("ClientSideImpl#ctor() leave");
        }

        @Override
        public void onError(final SAgentErrorCode errorCode) {
            // Only the error code is captured; the listener is looked up when the runnable runs,
            // so a listener set between post and run receives the error.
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

        @Override
        public void setDisconnectListener(final AgentSession.SessionListener.DisconnectListener listener) {
            // This runs on the caller's thread without posting and immediately replays the current
            // state to the new listener. For example, after connectBluetooth(device, sco) has run
            // on the service thread, both fields are non-null and onAudioRoute(device, sco) is
            // called. Before that runnable runs, or after disconnect() has run, onDisconnected()
            // is called instead. Passing null replays to the logging default.
            currentConnectionListener = (listener == null) ? defaultConnectionListener : listener;
            if (connectedDevice != null && mScoController != null) {
                currentConnectionListener.onAudioRoute(connectedDevice, mScoController);
            } else {
                currentConnectionListener.onDisconnected();
            }
        }

        @Override
        public void setControllerListener(ListenerCallback listener) {
            // Unlike the disconnect listener, no state is replayed here; the new callback receives
            // service-side calls whose runnables run after this assignment, including ones already
            // queued.
            currentListener = (listener == null) ? defaultListener : listener;
        }

        @Override
        public void onFinished() {
            // Finishing on the client side is reported to the service as onReady().
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    currentSAgentListener.onReady();
                }
            });
        }

        @Override
        public void close() {
            mLogger.debug("ClientSideImpl#close() enter");
            // quitSafely lets messages already due finish and then ends the loop, and join blocks
            // until the thread has exited. An interrupted wait is only logged, and close() then
            // returns while the thread may still be running.
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join();
            } catch (InterruptedException e) {
                mLogger.debug("ClientSideImpl#close() interrupted");
            }
            mLogger.debug("ClientSideImpl#close() leave");
        }

        @Override
        public void onBusy(final boolean isBusy) {
            // isBusy here and isMuted below are forwarded unchanged, each in its own posted
            // runnable.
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
         * Thread and handler on which every service-side call reaches the client's callbacks;
         * connectedDevice and mScoController are written only from runnables on this thread.
         */
        private final HandlerThread mHandlerThread;
        private final Handler mHandler;

        /** Constructor */
        ServiceSideImpl() {
            mLogger.debug("ServiceSideImpl#ctor() enter");
            this.mHandlerThread = new HandlerThread(ServiceSideImpl.class.getName());
            this.mHandlerThread.start();
            this.mHandler = new Handler(this.mHandlerThread.getLooper());
            mLogger.debug("ServiceSideImpl#ctor() leave");
        }

        @Override
        public void setListener(AgentSession.Controller.ControllerListener listener) {
            mLogger.debug("ServiceSideImpl#setSAgentEventListener({}) enter", listener);
            // This is applied synchronously on the caller's thread, so client-side runnables
            // already queued but not yet run deliver to the new listener.
            currentSAgentListener = (listener == null) ? defaultSAgentListener : listener;
            mLogger.debug("ServiceSideImpl#setSAgentEventListener() leave");
        }

        @Override
        public void addExternalDialogItem(final DialogItem item, final boolean launchBubbleView) {
            mLogger.debug("ServiceSideImpl#addExternalDialogItem({}, {}) enter", item, launchBubbleView);
            // Only the arguments are captured and the call returns at once; onDialogItem runs
            // later on the service thread, so the caller cannot assume it has been delivered.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#addExternalDialogItem({}, {}) run enter", item, launchBubbleView);
                    currentListener.onDialogItem(item, launchBubbleView);
                    mLogger.debug("ServiceSideImpl#addExternalDialogItem() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#addExternalDialogItem() leave");
        }

        @Override
        public void reset() {
            mLogger.debug("ServiceSideImpl#checkClientUpdate() enter");
            // reset() is delivered to the client as onReady().
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("SmartEarBridgeImpl#checkClientUpdate() run enter");
                    currentListener.onReady();
                    mLogger.debug("SmartEarBridgeImpl#checkClientUpdate() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#checkClientUpdate() leave");
        }

        @Override
        public void updateBattery(final BatteryStatus batteryStatus) {
            mLogger.debug("ServiceSideImpl#notifyBatteryStatus({}) enter", batteryStatus);
            // Battery status, confirmation commands, continuation, sentences and flags all follow
            // this post-and-forward pattern, each mapped one-to-one to a ListenerCallback method.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#notifyBatteryStatus({}) run enter", batteryStatus);
                    currentListener.onBattery(batteryStatus);
                    mLogger.debug("ServiceSideImpl#notifyBatteryStatus() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#notifyBatteryStatus() leave");
        }

        @Override
        public void sendConfirmResponse(final ConfirmResponseCommand command) {
            mLogger.debug("ServiceSideImpl#respondToConfirmation({}) enter", command);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#respondToConfirmation({}) run enter", command);
                    currentListener.onConfirm(command);
                    mLogger.debug("ServiceSideImpl#respondToConfirmation() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#respondToConfirmation() leave");
        }

        @Override
        public void connectBluetooth(final AudioDevice audioDevice, final ScoController scoController) {
            mLogger.debug("ServiceSideImpl#connect() enter");
            // Both fields are stored before onAudioRoute is called, so a listener set later
            // through setDisconnectListener replays the same device and controller that this call
            // announced.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#connect() run enter");
                    connectedDevice = audioDevice;
                    mScoController = scoController;
                    currentConnectionListener.onAudioRoute(connectedDevice, mScoController);
                    mLogger.debug("ServiceSideImpl#connect() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#connect() leave");
        }

        @Override
        public void setListening(final boolean isWorn) {
            mLogger.debug("ServiceSideImpl#notifyWearingStates(isWorn:{}) enter", isWorn);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("SmartEarBridgeImpl#notifyWearingStates(isWorn:{}) run enter", isWorn);
                    currentListener.onRecording(isWorn);
                    mLogger.debug("SmartEarBridgeImpl#notifyWearingStates() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#notifyWearingStates() leave");
        }

        @Override
        public void close() {
            mLogger.debug("ServiceSideImpl#close() enter");
            try {
                // This is the same shutdown as on the client side: runnables posted before it
                // still run, while a connectBluetooth or disconnect posted after it is not
                // applied.
                mHandlerThread.quitSafely();
                mHandlerThread.join();
            } catch (InterruptedException e) {
                mLogger.debug("ServiceSideImpl#close() mHandlerThread join interrupted");
            }
            mLogger.debug("ServiceSideImpl#close() leave");
        }

        @Override
        public void continueInteraction(final UUID speechRecognitionId) {
            mLogger.debug("ServiceSideImpl#continueInteraction({}) enter", speechRecognitionId);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#continueInteraction({}) run enter", speechRecognitionId);
                    currentListener.onContinue(speechRecognitionId);
                    mLogger.debug("ServiceSideImpl#continueInteraction() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#continueInteraction() leave");
        }

        @Override
        public void disconnect() {
            mLogger.debug("ServiceSideImpl#disconnect() enter");
            // The fields are cleared before onDisconnected, so from here on setDisconnectListener
            // replays onDisconnected rather than an old audio route.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#disconnect() run enter");
                    connectedDevice = null;
                    mScoController = null;
                    currentConnectionListener.onDisconnected();
                    mLogger.debug("ServiceSideImpl#disconnect() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#disconnect() leave");
        }

        @Override
        public void setAudioFlags(final boolean isOobe, final boolean forceDisableStartingVoice) {
            mLogger.debug("ServiceSideImpl#startDialog(isOobe:{}) enter", isOobe);
            // isOobe and forceDisableStartingVoice pass through to onFlags in the same order.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#startDialog(isOobe:{}) run enter", isOobe);
                    currentListener.onFlags(isOobe, forceDisableStartingVoice);
                    mLogger.debug("ServiceSideImpl#startDialog() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#startDialog() leave");
        }

        @Override
        public void putSentence(final String sentence) {
            mLogger.debug("ServiceSideImpl#putSentence(sentence:{}) enter", sentence);
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#putSentence(sentence:{}) run enter", sentence);
                    currentListener.onSentence(sentence);
                    mLogger.debug("ServiceSideImpl#putSentence() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#putSentence() leave");
        }

        @Override
        public void setDialogFlags(final boolean silently, final boolean keepHeadsetAudioConnection) {
            mLogger.debug("ServiceSideImpl#cancelDialog(silently:{} keepHeadsetAudioConnection:{}) enter", silently, keepHeadsetAudioConnection);
            // silently and keepHeadsetAudioConnection pass through to onOtherFlags in the same
            // order.
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#cancelDialog(silently:{} keepHeadsetAudioConnection:{}) run enter", silently, keepHeadsetAudioConnection);
                    currentListener.onOtherFlags(silently, keepHeadsetAudioConnection);
                    mLogger.debug("ServiceSideImpl#cancelDialog() run leave");

                }
            });
            mLogger.debug("ServiceSideImpl#cancelDialog() leave");
        }

        @Override
        public void startEvent(final Event event) {
            // event must be non-null: getEventType() is called on the caller's thread before
            // posting, so a null event throws NullPointerException here and nothing is queued.
            mLogger.debug("ServiceSideImpl#startEvent({}) enter", event.getEventType());
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("ServiceSideImpl#startEvent({}) run enter", event.getEventType());
                    currentListener.onEvent(event);
                    mLogger.debug("ServiceSideImpl#startEvent() run leave");
                }
            });
            mLogger.debug("ServiceSideImpl#startEvent() leave");
        }
    }

    /**
     * Default ControllerListener: each callback only logs its arguments, so client-side
     * notifications sent while no service listener is set are dropped.
     */
    private final class SAgentListenerImpl implements Controller.ControllerListener {

        @Override
        public void onReady() {
            mLogger.debug("SAgentEventListenerStubImpl#onQueryBatteryStatus() enter");
            mLogger.debug("SAgentEventListenerStubImpl#onQueryBatteryStatus() leave");
        }

        @Override
        public void onError(SAgentErrorCode errorCode) {
            mLogger.debug("SAgentEventListenerStubImpl#onDialogError(errorCode:{}) enter", errorCode);
            mLogger.debug("SAgentEventListenerStubImpl#onDialogError() leave");
        }

        @Override
        public void onResponse(String sentence, boolean partialResult, UUID speechRecognitionResultId) {
            mLogger.debug("SAgentEventListenerStubImpl#onSpeechRecognitionResult(sentence:{}, partialResult:{}, speechRecognitionResultId:{}) enter",
                    sentence, partialResult, speechRecognitionResultId);
            mLogger.debug("SAgentEventListenerStubImpl#onSpeechRecognitionResult() leave");
        }

        @Override
        public void onBusy(boolean isDialogInProgress) {
            mLogger.debug("SAgentEventListenerStubImpl#onDialogStateChanged(isDialogInProgress:{}) enter", isDialogInProgress);
            mLogger.debug("SAgentEventListenerStubImpl#onDialogStateChanged() leave");
        }

        @Override
        public void onMuted(boolean isConfirmationInProgress) {
            mLogger.debug("SAgentEventListenerStubImpl#onConfirmationStateChanged(isConfirmationInProgress:{}) enter", isConfirmationInProgress);
            mLogger.debug("SAgentEventListenerStubImpl#onConfirmationStateChanged() leave");
        }
    }

    /**
     * Implementation of {@link AgentSession.SessionListener.ListenerCallback}.<br>
     */
    private final class SmartEarListenerImpl implements SessionListener.ListenerCallback {

        /**
         * Default ListenerCallback: every method only logs, so service-side calls made while no
         * client callback is set are discarded after logging.
         */
        @Override
        public void onReady() {
            mLogger.debug("SmartEarEventListenerStubImpl#onCheckClientUpdate() enter");
            mLogger.debug("SmartEarEventListenerStubImpl#onCheckClientUpdate() leave");
        }

        @Override
        public void onEvent(Event event) {
            // startEvent has already dereferenced event before posting, so this getEventType()
            // call does not meet a null.
            mLogger.debug("SmartEarEventListenerStubImpl#onStartEvent({}) enter", event.getEventType());
            mLogger.debug("SmartEarEventListenerStubImpl#onStartEvent() leave");
        }

        @Override
        public void onBattery(BatteryStatus batteryStatus) {
            mLogger.debug("SmartEarEventListenerStubImpl#onNotifyBatteryStatus({}) enter", batteryStatus);
            mLogger.debug("SmartEarEventListenerStubImpl#onNotifyBatteryStatus() leave");
        }

        @Override
        public void onConfirm(ConfirmResponseCommand command) {
            mLogger.debug("SmartEarEventListenerStubImpl#onRespondToConfirmation() enter");
            mLogger.debug("SmartEarEventListenerStubImpl#onRespondToConfirmation() leave");
        }

        @Override
        public void onDialogItem(DialogItem item, boolean otherToOne) {
            mLogger.debug("SmartEarEventListenerStubImpl#onAddExternalDialogItem({}, {}) enter", item, otherToOne);
            mLogger.debug("SmartEarEventListenerStubImpl#onAddExternalDialogItem() leave");
        }

        @Override
        public void onContinue(UUID speechRecognitionId) {
            mLogger.debug("SmartEarEventListenerStubImpl#onContinueInteraction({}) enter", speechRecognitionId);
            mLogger.debug("SmartEarEventListenerStubImpl#onContinueInteraction() leave");
        }

        @Override
        public void onRecording(boolean isWorn) {
            mLogger.debug("SmartEarEventListenerStubImpl#onNotifyWearingStatus({}) enter", isWorn);
            mLogger.debug("SmartEarEventListenerStubImpl#onNotifyWearingStatus() leave");
        }

        @Override
        public void onSentence(String sentence) {
            mLogger.debug("SmartEarEventListenerStubImpl#onPutSentence(sentence:{}) enter", sentence);
            mLogger.debug("SmartEarEventListenerStubImpl#onPutSentence() leave");
        }

        @Override
        public void onFlags(boolean isOobe, boolean forceDisableStartingVoice) {
            mLogger.debug("SmartEarEventListenerStubImpl#onStartDialog(isOobe:{}, forceDisableStartingVoice:{}) enter", isOobe, forceDisableStartingVoice);
            mLogger.debug("SmartEarEventListenerStubImpl#onStartDialog() leave");
        }

        @Override
        public void onOtherFlags(final boolean silently, final boolean keepHeadsetAudioConnection) {
            mLogger.debug("SmartEarEventListenerStubImpl#onCancelDialog(silently:{} boolean keepHeadsetAudioConnectionHeadset:{}) enter", silently, keepHeadsetAudioConnection);
            mLogger.debug("SmartEarEventListenerStubImpl#onCancelDialog() leave");
        }
    }

    private final class ConnectionListenerImpl implements SessionListener.DisconnectListener {

        /**
         * Default DisconnectListener: setDisconnectListener(null) replays the connection state to
         * these methods, which only log it.
         */
        @Override
        public void onAudioRoute(AudioDevice audioDevice, ScoController scoController) {
            mLogger.debug("SmartEarConnectionListenerStubImpl#onConnected({}) enter", audioDevice);
            mLogger.debug("SmartEarConnectionListenerStubImpl#onConnected() leave");
        }

        @Override
        public void onDisconnected() {
            mLogger.debug("SmartEarConnectionListenerStubImpl#onDisconnected() enter");
            mLogger.debug("SmartEarConnectionListenerStubImpl#onDisconnected() leave");
        }
    }
}
