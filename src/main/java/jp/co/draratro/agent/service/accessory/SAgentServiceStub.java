/*
 * Exposes a voice agent session to partner apps over Binder IPC. Each incoming call is checked
 * against the caller's package, then turned into commands on one shared AgentSession.Controller.
 * Controller callbacks are fanned out to every registered client as Bundles keyed by command_type.
 * The inner listener keeps copies of the dialog and confirmation states so getSAgentEvent can
 * answer polls, and a notification listener forwards queue-size changes the same way. A client
 * registers with a Bluetooth device ID, which connects the controller, and unregistering stops
 * listening and disconnects it. close undoes the listener wiring made in the constructor.
 */
package jp.co.draratro.agent.service.accessory;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder2;
import com.draratro.csx.sagent.recipe.communication.api.a2.CommunicationKeys;
import com.draratro.csx.sagent.recipe.greeting.config.GreetingSummaryKeys;
import com.draratro.csx.sagent.recipe.news.api.a2.NewsSummaryInfoKeys;
import com.draratro.csx.sagent.recipe.schedule.api.a2.ScheduleConfigKeys;
import com.draratro.csx.sagent.recipe.weather.api.a2.WeatherConfigKeys;
import com.draratro.csx.sagent.recipe.clock.api.a2.ClockSummaryInfo;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.dialog_response.ConfirmResponseCommand;

import java.io.Closeable;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jp.co.draratro.agent.client.ISAgentService;
import jp.co.draratro.agent.client.SAgentListener;
import jp.co.draratro.agent.client.ScoController;
import jp.co.draratro.agent.client.audio.bt.AudioDevice;
import jp.co.draratro.agent.client.model.dialog.SummaryInfoDialogParam;
import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.notification.ExternalNotificationHelper;
import jp.co.draratro.agent.recipe.summaryinfo.api.a2.SummaryInfoKeys;
import jp.co.draratro.agent.service.TimingRecorder;
import jp.co.draratro.agent.service.security.PackageSignatures;
import jp.co.draratro.agent.service.security.TrustedAppChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binder-side implementation of ISAgentService. Each public entry point first rejects callers
 * whose package is not trusted by throwing SecurityException, which Binder passes back to the
 * calling process.
 */
public final class SAgentServiceStub extends ISAgentService.Stub implements Closeable {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    /**
     * Set from accessory_status events, 1 giving true and 0 giving false, together with the
     * controller's listening state.
     */
    private boolean accessoryConnected;
    /**
     * A single controller serves all registered clients, so connect, disconnect and listening
     * changes made for any client affect the others.
     */
    private final AgentSession.Controller agentController;
    /**
     * Built over the same controller in the constructor. onClientEvent calls removeEvent on it
     * before handling every event type except 11, and close closes it.
     */
    private final EventDispatcher clientEventHandler;
    private final Context mContext;
    /**
     * Receives controller callbacks and keeps the dialog and confirmation flags. It is attached to
     * the controller in the constructor and detached in close.
     */
    private final SAgentEventListenerImpl eventListener = new SAgentEventListenerImpl();
    /**
     * Forwards each queue-size change from the notification helper to clients as command_type 5.
     */
    private final ExternalNotificationHelper.NotificationEventListener notificationListener = new ExternalNotificationHelper.NotificationEventListener() {
        @Override
        public void onNotificationQueueChanged(int queueSize) {
            SAgentServiceStub.this.notifyNotificationQueueSize2(queueSize);
        }
    };
    /**
     * Holds client callbacks across processes. RemoteCallbackList drops entries whose process
     * dies, and every broadcast over it must be bracketed by beginBroadcast and finishBroadcast.
     */
    private final RemoteCallbackList<SAgentListener> clientCallbacks = new RemoteCallbackList<>();
    /**
     * Wrapped with synchronizedMap so puts and removes from concurrent Binder threads stay
     * consistent. Entries are added on register and removed on unregister.
     */
    private final Map<SAgentListener, AudioDevice> clientDevices = Collections.synchronizedMap(new HashMap<>());
    private final ExternalNotificationHelper notificationHelper;

    /**
     * Uses the helper returned by ExternalNotificationHelper.getInstance().
     */
    public SAgentServiceStub(Context context, AgentSession.Controller controller) {
        this(context, controller, ExternalNotificationHelper.getInstance());
    }

    /**
     * Package-private so a different helper can be supplied. The controller listener is set before
     * the dispatcher is built, and the notification listener registered here stays active until
     * close.
     */
    SAgentServiceStub(Context context, AgentSession.Controller controller, ExternalNotificationHelper notificationHelper) {
        this.mLogger.debug("ctor() enter");
        this.mContext = context;
        this.agentController = controller;
        this.agentController.setListener(this.eventListener);
        this.clientEventHandler = new EventDispatcher(this.agentController);
        this.notificationHelper = notificationHelper;
        this.notificationHelper.registerListener(this.notificationListener);
        this.accessoryConnected = false;
        this.mLogger.debug("ctor() leave");
    }

    @Override
    public void registerSAgentListener(SAgentListener callback, String deviceID, ScoController scoController) {
        this.mLogger.debug("registerSAgentListener({})", deviceID);
        if (!isCallerPartnerApp()) {
            throw new SecurityException("Invalid application requests to register SAgent Service.");
        }
        try {
            AudioDevice device = AudioDevice.parse(deviceID);
            this.clientDevices.put(callback, device);
            // Clears dialog and confirmation flags left from an earlier session, so getSAgentEvent
            // starts from inactive.
            this.eventListener.reset();
            this.agentController.connectBluetooth(device, scoController);
            this.clientCallbacks.register(callback);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid BD address", e);
        }
    }

    @Override
    public void unregisterSAgentListener(SAgentListener callback) {
        this.mLogger.debug("unregisterSAgentListener()");
        if (!isCallerPartnerApp()) {
            throw new SecurityException("Invalid application requests to unregister SAgent Service.");
        }
        this.agentController.setListening(false);
        this.agentController.disconnect();
        this.clientDevices.remove(callback);
        this.clientCallbacks.unregister(callback);
    }

    /**
     * Resolves the Binder caller's UID to a package name and asks TrustedAppChecker whether it is
     * trusted. It must run on the Binder call thread, since getCallingUid reports the caller of
     * the current incoming transaction.
     */
    private boolean isCallerPartnerApp() {
        String aInName = PackageSignatures.getPackageForUid(this.mContext, getCallingUid());
        if (!TrustedAppChecker.isTrusted(this.mContext, aInName)) {
            this.mLogger.debug("利用元アプリはパートナーアプリではない。pkg={}", aInName);
            return false;
        }
        return true;
    }

    @Override
    public Bundle getSAgentEvent(int type) {
        this.mLogger.debug("getSAgentEvent(type:{}) enter", Integer.valueOf(type));
        if (!isCallerPartnerApp()) {
            throw new SecurityException("Invalid application requests getSAgentEvent().");
        }
        boolean isActive = false;
        if (type == 2) {
            isActive = this.eventListener.getDialogInProgress();
        } else if (type == 3) {
            isActive = this.eventListener.getConfirmationInProgress();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("is_active", isActive ? 1 : 0);
        this.mLogger.debug("getSAgentEvent() leave SAgentEvents.EXTRA_IS_ACTIVE:{}", Integer.valueOf(bundle.getInt("is_active")));
        return bundle;
    }

    @Override
    public void onClientEvent(Bundle args) {
        if (!isCallerPartnerApp()) {
            throw new SecurityException("Invalid application requests onClientEvent().");
        }
        int type = args.getInt("event_type");
        this.mLogger.debug("SAgentConstants.ClientEvents.EXTRA_EVENT_TYPE = {}", Integer.toString(type));
        // Type 11 resets the timing records and returns before removeEvent, so it leaves the
        // dispatcher's pending event in place.
        if (type == 11) {
            TimingRecorder.resetAll(this.mContext);
            return;
        }
        // Runs for every other type, unknown ones included, before the switch.
        this.clientEventHandler.removeEvent();
        EventBuilder2 eventBuilder = null;
        switch (type) {
            case 1:
                int level = args.getInt("battery_level");
                int charger = args.getInt("charger_connection");
                this.mLogger.debug("SAgentConstants.ClientEvents.EXTRA_BATTERY_LEVEL = {}", Integer.toString(level));
                this.mLogger.debug("SAgentConstants.ClientEvents.EXTRA_CHARGER_CONNECTION = {}", Integer.toString(charger));
                // Level is treated as a value out of 100. The charging state is FULL whenever
                // level is 100 or more, otherwise CHARGING if charger is nonzero, else
                // NOT_CHARGING. Any nonzero charger is reported as AC. Example: level 80 with
                // charger 1 gives CHARGING and AC, and level 100 with charger 0 gives FULL and
                // NONE.
                BatteryStatus status = new BatteryStatus(level, 100, level >= 100 ? BatteryStatus.Charging.FULL : charger != 0 ? BatteryStatus.Charging.CHARGING : BatteryStatus.Charging.NOT_CHARGING, charger != 0 ? BatteryStatus.Plugged.AC : BatteryStatus.Plugged.NONE);
                this.agentController.updateBattery(status);
                return;
            case 2:
                int accessoryStatus = args.getInt("accessory_status");
                // Only 1 and 0 change state, and other values are ignored. The local connected
                // flag and the controller's listening state always change together.
                if (accessoryStatus == 1) {
                    this.accessoryConnected = true;
                    this.agentController.setListening(true);
                    return;
                } else if (accessoryStatus == 0) {
                    this.accessoryConnected = false;
                    this.agentController.setListening(false);
                    return;
                } else {
                    return;
                }
            case 3:
                // Defaults to -1 when absent and is passed on as a string, so a missing time
                // arrives as "-1".
                long previous = args.getLong("greeting_message_last_read_time_millis", -1);
                int flag = args.getInt("greeting_message_flags");
                boolean forceRead = args.getBoolean("greeting_message_force_read");
                boolean demo = args.getBoolean("greeting_message_demo");
                this.mLogger.debug("SAgentConstants.ClientEvents.EXTRA_GREETING_MESSAGE_FLAGS = {}", Integer.toString(flag));
                // no flags given: every summary item is read
                if (flag == 0) {
                    flag = -1;
                }
                // Each set bit of flag turns on one summary item. -1 has all bits set, so every
                // item below is turned on. Example: flag 65, which is 64 plus 1, turns on only the
                // greeting start and clock items.
                EventBuilder2 eventBuilder2 = new EventBuilder2(SummaryInfoKeys.summaryInfoMain);
                eventBuilder2.withOption(SummaryInfoDialogParam.SUMMARY_INFO_LAST_READ_TIME_MILLIS, String.valueOf(previous));
                if ((flag & 64) == 64) {
                    eventBuilder2.withOption(GreetingSummaryKeys.greetingBeginType, "SUMMARY_INFO_ON");
                }
                if ((flag & 1) == 1) {
                    eventBuilder2.withOption(ClockSummaryInfo.clockDateTimeSummary, "SUMMARY_INFO_ON");
                }
                if ((flag & 4) == 4) {
                    // Fully qualified because a different SummaryInfoKeys class is already
                    // imported.
                    eventBuilder2.withOption(com.draratro.csx.sagent.recipe.batterycheck.common.config.SummaryInfoKeys.batteryCheckTypeKey, "SUMMARY_INFO_ON");
                }
                if ((flag & 256) == 256) {
                    eventBuilder2.withOption(CommunicationKeys.summaryInfoCheckMissedCall, "SUMMARY_INFO_ON");
                }
                if ((flag & 512) == 512) {
                    eventBuilder2.withOption(CommunicationKeys.summaryInfoSmsRead, "SUMMARY_INFO_ON");
                }
                if ((flag & 8) == 8) {
                    eventBuilder2.withOption(ScheduleConfigKeys.summaryInfoReadType, "SUMMARY_INFO_ON");
                }
                if ((flag & 2) == 2) {
                    eventBuilder2.withOption(WeatherConfigKeys.weatherCheckTypeKey, "SUMMARY_INFO_ON");
                }
                if ((flag & 1024) == 1024) {
                    eventBuilder2.withOption(NewsSummaryInfoKeys.newsTypeKey, "SUMMARY_INFO_ON");
                }
                if ((flag & 128) == 128) {
                    eventBuilder2.withOption(GreetingSummaryKeys.greetingEndType, "SUMMARY_INFO_ON");
                }
                // forceRead and demo are separate extras that do not depend on the flag bits, so
                // they apply even when flag was 0.
                if (forceRead) {
                    eventBuilder2.withOption(SummaryInfoKeys.summaryInfoForceReadType, "SUMMARY_INFO_ON");
                }
                if (demo) {
                    eventBuilder2.withOption("SUMMARY_INFO_DEMO_TTS", "SUMMARY_INFO_ON");
                }
                Event event = eventBuilder2.build();
                this.agentController.startEvent(event);
                return;
            case 4:
                // Absent keys read as false here.
                boolean isOobe = args.getBoolean("is_oobe_mode");
                boolean disableVoice = args.getBoolean("force_disable_starting_voice", false);
                this.agentController.setAudioFlags(isOobe, disableVoice);
                return;
            case 5:
                // The containsKey checks make an absent key read as false.
                boolean silent = args.containsKey("cancel_silently") ? args.getBoolean("cancel_silently") : false;
                boolean noSco = args.containsKey("cancel_do_not_close_sco") ? args.getBoolean("cancel_do_not_close_sco") : false;
                this.agentController.setDialogFlags(silent, noSco);
                return;
            case 6:
                int reaction = args.getInt("reaction");
                // Reaction 1 maps to Positive and 2 to Negative. Anything else, including a
                // missing key read as 0, stays Neutral.
                ConfirmResponseCommand response = ConfirmResponseCommand.Neutral;
                if (reaction == 1) {
                    response = ConfirmResponseCommand.Positive;
                } else if (reaction == 2) {
                    response = ConfirmResponseCommand.Negative;
                }
                this.agentController.sendConfirmResponse(response);
                return;
            case 7:
                // getString gives null when free_word is missing, and that value is passed to
                // putSentence unchanged.
                String freeWord = args.getString("free_word");
                this.agentController.putSentence(freeWord);
                return;
            case 8:
                this.agentController.startEvent(new EventBuilder2(ScheduleConfigKeys.readNextCalendarEventType).build());
                return;
            case 9:
                String phoneNumber = args.getString("phone_number");
                boolean userConfirm = args.getBoolean("user_confirm");
                AgentSession.Controller controller = this.agentController;
                // Carries the number under PHONE_NUMBER_KEY and sets the confirm key on or off
                // from user_confirm. A missing user_confirm reads as false, so the off value is
                // sent.
                EventBuilder2 withOption = new EventBuilder2(CommunicationKeys.messageSendSmsType).withOption(CommunicationKeys.PHONE_NUMBER_KEY, phoneNumber);
                String smsConfirmKey = CommunicationKeys.messageSendSmsConfirmKey;
                if (userConfirm) {
                    eventBuilder = withOption.withOption(smsConfirmKey, CommunicationKeys.eventValueOn);
                } else {
                    eventBuilder = withOption.withOption(smsConfirmKey, CommunicationKeys.eventValueOff);
                }
                controller.startEvent(eventBuilder.build());
                return;
            case 10:
                String phoneNumber2 = args.getString("phone_number");
                boolean userConfirm2 = args.getBoolean("user_confirm");
                AgentSession.Controller controller2 = this.agentController;
                // Same shape as the SMS case, using the phone-call type and its own confirm key.
                EventBuilder2 withOption2 = new EventBuilder2(CommunicationKeys.phoneCallType).withOption(CommunicationKeys.PHONE_NUMBER_KEY, phoneNumber2);
                String phoneCallConfirmKey = CommunicationKeys.phoneCallConfirmKey;
                if (userConfirm2) {
                    eventBuilder = withOption2.withOption(phoneCallConfirmKey, CommunicationKeys.eventValueOn);
                } else {
                    eventBuilder = withOption2.withOption(phoneCallConfirmKey, CommunicationKeys.eventValueOff);
                }
                controller2.startEvent(eventBuilder.build());
                return;
            case 12:
                this.agentController.startEvent(new EventBuilder2(CommunicationKeys.notifiedMessageReplyType).build());
                return;
            case 13:
                this.agentController.reset();
                return;
            case 14:
                // The cast throws ClassCastException if the extra is not a UUID, and a missing
                // extra gives null. The key is the same one used for the result ID sent to clients
                // in command_type 4.
                UUID resultId = (UUID) args.getSerializable("speech_recognition_result_id");
                this.agentController.continueInteraction(resultId);
                return;
            case 15:
                // Types 15 and 16 go straight to the notification helper without touching the
                // controller.
                this.notificationHelper.runNotificationEvent();
                return;
            case 16:
                this.notificationHelper.clearNotificationEvent();
                return;
            case 17:
                boolean isDone = args.getBoolean("dialog_is_done");
                // The deserialized DialogItem is handed to the controller together with the
                // dialog_is_done flag.
                DialogItem item = (DialogItem) args.getSerializable("dialog_item");
                this.agentController.addExternalDialogItem(item, isDone);
                return;
            case 18:
                // Asks the helper for the queue size. Any report it delivers through
                // notificationListener reaches clients as command_type 5.
                this.notificationHelper.notifyNotificationQueueSize();
                return;
            default:
                return;
        }
    }

    @Override
    public void close() {
        this.mLogger.debug("close() enter");
        this.clientEventHandler.close();
        this.agentController.setListener(null);
        this.notificationHelper.unregisterListener(this.notificationListener);
        this.mLogger.debug("close() leave");
    }

    /**
     * Every broadcast helper is synchronized on this stub because RemoteCallbackList allows only
     * one active broadcast, and beginBroadcast throws while another is in progress. Each client
     * gets its own Bundle. A RemoteException from one client is logged without stopping delivery
     * to the rest, and finishBroadcast then closes the broadcast.
     */
    private synchronized void notifyRemainBatteryRequest() {
        int cnt = this.clientCallbacks.beginBroadcast();
        for (int i = 0; i < cnt; i++) {
            try {
                Bundle args = new Bundle();
                // Sent when the controller reports ready through onReady.
                args.putInt("command_type", 1);
                this.clientCallbacks.getBroadcastItem(i).onSAgentEvent(args);
                this.mLogger.debug("remainBettryRequest() i:{}", Integer.valueOf(i));
            } catch (RemoteException e) {
                this.mLogger.warn("remainBettryRequest() i:{} exception:{}", Integer.valueOf(i), e);
            }
        }
        this.clientCallbacks.finishBroadcast();
    }

    /**
     * Carries command_type 4 with the sentence, whether it is partial, and the result ID.
     */
    private synchronized void notifySpeechRecognitionResult2(String sentence, boolean partialResult, UUID resultId) {
        int cnt = this.clientCallbacks.beginBroadcast();
        for (int i = 0; i < cnt; i++) {
            try {
                Bundle args = new Bundle();
                args.putInt("command_type", 4);
                args.putString("speech_recognition_result", sentence);
                args.putBoolean("speech_recognition_is_partial", partialResult);
                args.putSerializable("speech_recognition_result_id", resultId);
                this.clientCallbacks.getBroadcastItem(i).onSAgentEvent(args);
                this.mLogger.debug("notifySpeechRecognitionResult(sentence:{} partialResult:{} speechRecognitionResultId:{}) i:{}", sentence, Boolean.valueOf(partialResult), resultId, Integer.valueOf(i));
            } catch (RemoteException e) {
                this.mLogger.warn("notifySpeechRecognitionResult() i:{} exception:{}", Integer.valueOf(i), e);
            }
        }
        this.clientCallbacks.finishBroadcast();
    }

    /**
     * The error code travels as its enum name, so clients receive a string rather than the enum.
     */
    private synchronized void notifyDialogError2(SAgentErrorCode errorCode) {
        int cnt = this.clientCallbacks.beginBroadcast();
        for (int i = 0; i < cnt; i++) {
            try {
                Bundle args = new Bundle();
                args.putInt("command_type", 6);
                args.putString("dialog_error_code", errorCode.name());
                this.clientCallbacks.getBroadcastItem(i).onSAgentEvent(args);
                this.mLogger.debug("notifyDialogError(errorCode:{}) i:{}", errorCode, Integer.valueOf(i));
            } catch (RemoteException e) {
                this.mLogger.warn("notifyDialogError() i:{} exception:{}", Integer.valueOf(i), e);
            }
        }
        this.clientCallbacks.finishBroadcast();
    }

    /**
     * Shared by dialog state changes (command 2) and confirmation state changes (command 3).
     * is_active is encoded as 1 or 0, as in getSAgentEvent.
     */
    private synchronized void replyInteractionState2(int command, boolean isActive) {
        int cnt = this.clientCallbacks.beginBroadcast();
        for (int i = 0; i < cnt; i++) {
            try {
                Bundle args = new Bundle();
                args.putInt("command_type", command);
                args.putInt("is_active", isActive ? 1 : 0);
                this.clientCallbacks.getBroadcastItem(i).onSAgentEvent(args);
                this.mLogger.debug("replyInteractionState(type:{} isActive:{}) i:{}", Integer.valueOf(command), Boolean.valueOf(isActive), Integer.valueOf(i));
            } catch (RemoteException e) {
                this.mLogger.warn("replyInteractionState() i:{} exception:{}", Integer.valueOf(i), e);
            }
        }
        this.clientCallbacks.finishBroadcast();
    }

    /**
     * The size is sent unchanged under notification_queue_size.
     */
    private synchronized void notifyNotificationQueueSize2(int size) {
        int cnt = this.clientCallbacks.beginBroadcast();
        for (int i = 0; i < cnt; i++) {
            try {
                Bundle args = new Bundle();
                args.putInt("command_type", 5);
                args.putInt("notification_queue_size", size);
                this.clientCallbacks.getBroadcastItem(i).onSAgentEvent(args);
                this.mLogger.debug("notifyNotificationQueueSize(size:{}) i:{}", Integer.valueOf(size), Integer.valueOf(i));
            } catch (RemoteException e) {
                this.mLogger.warn("notifyNotificationQueueSize() i:{} exception:{}", Integer.valueOf(i), e);
            }
        }
        this.clientCallbacks.finishBroadcast();
    }

    /**
     * Controller callback sink. onReady, onError and onResponse are only relayed to clients, while
     * onBusy and onMuted also cache their value for getSAgentEvent polls.
     */
    private final class SAgentEventListenerImpl implements AgentSession.Controller.ControllerListener {
        /**
         * Set by onMuted and reported for poll type 3.
         */
        private boolean confirmationInProgress;
        /**
         * Set by onBusy and reported for poll type 2.
         */
        private boolean dialogInProgress;

        private SAgentEventListenerImpl() {
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#ctor() enter");
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#ctor() leave");
        }

        public boolean getDialogInProgress() {
            return this.dialogInProgress;
        }

        public boolean getConfirmationInProgress() {
            return this.confirmationInProgress;
        }

        @Override
        public void onReady() {
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#onQueryBatteryStatus() enter");
            SAgentServiceStub.this.notifyRemainBatteryRequest();
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#onQueryBatteryStatus() leave");
        }

        @Override
        public void onError(SAgentErrorCode errorCode) {
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#onDialogError(errorCode:{}) enter", errorCode);
            // The error is relayed as command_type 6.
            SAgentServiceStub.this.notifyDialogError2(errorCode);
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#onDialogError() leave");
        }

        @Override
        public void onResponse(String sentence, boolean partialResult, UUID id) {
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#onSpeechRecognitionResult(sentence:{}, partialResult:{}, speechRecognitionResultId:{}) enter", sentence, Boolean.valueOf(partialResult), id);
            // Partial and final results take the same path and differ only in the partial flag.
            SAgentServiceStub.this.notifySpeechRecognitionResult2(sentence, partialResult, id);
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#onSpeechRecognitionResult() leave");
        }

        @Override
        public void onBusy(boolean isBusy) {
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#onDialogStateChanged(isDialogInProgress:{}) enter", Boolean.valueOf(isBusy));
            this.dialogInProgress = isBusy;
            SAgentServiceStub.this.replyInteractionState2(2, isBusy);
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#onDialogStateChanged() leave");
        }

        @Override
        public void onMuted(boolean isMuted) {
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#onConfirmationStateChanged(isConfirmationInProgress:{}) enter", Boolean.valueOf(isMuted));
            this.confirmationInProgress = isMuted;
            SAgentServiceStub.this.replyInteractionState2(3, isMuted);
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#onConfirmationStateChanged() leave");
        }

        /**
         * Called on each registration. It sends nothing to clients, so they get no inactive notice
         * from this reset.
         */
        public void reset() {
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#reset() enter");
            this.dialogInProgress = false;
            this.confirmationInProgress = false;
            SAgentServiceStub.this.mLogger.debug("SAgentEventListenerImpl#reset() leave");
        }
    }
}
