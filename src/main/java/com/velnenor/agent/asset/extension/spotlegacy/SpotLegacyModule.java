/*
 * Bridges a workflow module framework and an EventRelay service in both directions. Outgoing,
 * executeFunction turns a named function call and its string parameters into an Android Bundle,
 * tags it with an event_type from SpotLegacyUtils, and passes it to the relay's onClientEvent;
 * GetSAgentEvent instead reads state back from the relay and broadcasts it. Incoming, the listener
 * registered in initializeModule hands each relay Bundle to runOnModuleThread, and onSAgentEvent
 * maps its command_type to one of the TYPE_ event names and fires it as a broadcast. The relay and
 * listener fields hold values only between initializeModule and terminateModule.
 */
package com.velnenor.agent.asset.extension.spotlegacy;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.asset.common.ParameterKey;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.co.draratro.agent.client.model.history.item.DialogItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A module for SPOT.
 */
public class SpotLegacyModule extends AbstractCancelableModule {

    /**
     * Keys of the parameter maps that onSAgentEvent and getSagentEvent broadcast, and of the maps
     * that executeFunction reads from its callers.
     */
    static final String PARAMETER_SENTENCE = "sentence";

    static final String PARAMETER_TYPE = "type";

    static final String PARAMETER_SENTENCE_ID = "sentenceId";

    static final String PARAMETER_IS_PARTIAL = "isPartial";

    static final String PARAMETER_IS_ACTIVE = "isActive";

    static final String PARAMETER_QUEUE_SIZE = "queueSize";

    /**
     * Function names handled by executeFunction; each one except FUNCTION_GET_SAGENT_EVENT is also
     * a key in SpotLegacyUtils.commandTypes, and that entry is what makes a call send its Bundle
     * to the relay.
     */
    static final String FUNCTION_NOTIFY_BATTERY_CHECK_RESPONSE = "NotifyBatteryCheckResponse";

    static final String FUNCTION_NOTIFY_ACCESSORY_STATUS_CHANGED = "NotifyAccessoryStatusChanged";

    static final String FUNCTION_REQUEST_GREETING = "RequestGreeting";

    static final String FUNCTION_START_VOICE_COMMAND = "StartVoiceCommand";

    static final String FUNCTION_CANCEL_VOICE_COMMAND = "CancelVoiceCommand";

    static final String FUNCTION_NOTIFY_CONFIRMATION_REACTION = "NotifyConfirmationReaction";

    static final String FUNCTION_READ_NEXT_CALENDAR_EVENT = "ReadNextCalendarEvent";

    static final String FUNCTION_SEND_SMS = "SendSms";

    static final String FUNCTION_MAKE_CALL = "MakeCall";

    static final String FUNCTION_CLEAR_GOOGLE_ANALYTICS_DATA = "ClearGoogleAnalyticsData";

    static final String FUNCTION_REPLY_MESSAGE = "ReplyMessage";

    static final String FUNCTION_CHECK_NEW_VERSION_AVAILABLE = "CheckNewVersionAvailable";

    static final String FUNCTION_CONTINUE_VOICE_COMMAND_REQUEST = "ContinueVoiceCommandRequest";

    static final String FUNCTION_START_NOTIFICATION_REQUEST = "StartNotificationRequest";

    static final String FUNCTION_CLEAR_NOTIFICATION_REQUEST = "ClearNotificationRequest";

    static final String FUNCTION_REQUEST_NOTIFICATION_SIZE = "RequestNotificationSize";

    static final String FUNCTION_ADD_DIALOG_ITEM_REQUEST = "AddDialogItemRequest";

    static final String FUNCTION_GET_SAGENT_EVENT = "GetSAgentEvent";

    /**
     * Broadcast event names fired from onSAgentEvent and getSagentEvent; each one starts with
     * EVENT_SAGENT_GROUP.
     */
    static final String TYPE_BATTERY_CHECK_REQUEST = "System.SpotLegacyModule.SAgentEvent.TYPE_BATTERY_CHECK_REQUEST";

    static final String TYPE_VOICE_INTERACTION_STARTED = "System.SpotLegacyModule.SAgentEvent.TYPE_VOICE_INTERACTION_STARTED";

    static final String TYPE_VOICE_INTERACTION_FINISHED = "System.SpotLegacyModule.SAgentEvent.TYPE_VOICE_INTERACTION_FINISHED";

    static final String TYPE_VOICE_INTERACTION_STATE_CHANGED = "System.SpotLegacyModule.SAgentEvent.TYPE_VOICE_INTERACTION_STATE_CHANGED";

    /**
     * Value of the type parameter that selects the voice branch of getSagentEvent; it is the part
     * of TYPE_VOICE_INTERACTION_STATE_CHANGED after the EVENT_SAGENT_GROUP prefix.
     */
    static final String VALUE_TYPE_VOICE_INTERACTION_STATE_CHANGED = "TYPE_VOICE_INTERACTION_STATE_CHANGED";

    static final String TYPE_SPEECH_RECOGNITION_RESULT = "System.SpotLegacyModule.SAgentEvent.TYPE_SPEECH_RECOGNITION_RESULT";

    static final String TYPE_NOTIFICATION_QUEUE_SIZE = "System.SpotLegacyModule.SAgentEvent.TYPE_NOTIFICATION_QUEUE_SIZE";

    static final String TYPE_CONFIRMATION_INTERACTION_STARTED = "System.SpotLegacyModule.SAgentEvent.TYPE_CONFIRMATION_INTERACTION_STARTED";

    static final String TYPE_CONFIRMATION_INTERACTION_FINISHED = "System.SpotLegacyModule.SAgentEvent.TYPE_CONFIRMATION_INTERACTION_FINISHED";

    static final String TYPE_CONFIRMATION_INTERACTION_STATE_CHANGED = "System.SpotLegacyModule.SAgentEvent.TYPE_CONFIRMATION_INTERACTION_STATE_CHANGED";

    /**
     * Value of the type parameter that selects the confirmation branch of getSagentEvent.
     */
    static final String VALUE_TYPE_CONFIRMATION_INTERACTION_STATE_CHANGED = "TYPE_CONFIRMATION_INTERACTION_STATE_CHANGED";

    static final String EVENT_SAGENT_GROUP = "System.SpotLegacyModule.SAgentEvent.";

    /**
     * String booleans used in both directions; every comparison against them uses equals, so only
     * the exact upper-case TRUE counts as true, and lower-case true, null or anything else reads
     * as false.
     */
    static final String VALUE_TRUE = "TRUE";

    static final String VALUE_FALSE = "FALSE";

    /**
     * Parameter names that requestGreeting turns into bits of greeting_message_flags when their
     * value is TRUE.
     */
    static final String PARAMETER_WEATHER = "WEATHER";

    static final String PARAMETER_CALENDAR_EVENT = "CALENDAR_EVENT";

    static final String PARAMETER_CAR_TRAFFIC = "CAR_TRAFFIC";

    static final String PARAMETER_TRAIN_TRAFFIC = "TRAIN_TRAFFIC";

    static final String PARAMETER_TIME = "TIME";

    static final String PARAMETER_BATTERY_LEVEL = "BATTERY_LEVEL";

    static final String PARAMETER_GREETING_MISSED_CALL = "GREETING_MISSED_CALL";

    static final String PARAMETER_GREETING_MISSED_SMS = "GREETING_MISSED_SMS";

    static final String PARAMETER_GREETING_NEWS = "GREETING_NEWS";

    static final String PARAMETER_GREETING_AT_BEGIN = "GREETING_AT_BEGIN";

    static final String PARAMETER_GREETING_AT_END = "GREETING_AT_END";

    /**
     * Accessory status that NotifyAccessoryStatusChanged maps to accessory_status 1; any other
     * status gives 0.
     */
    static final String VALUE_READY = "READY";

    // Parameter in Client Event Value

    static final String PARAMETER_EXTRA_BATTERY_LEVEL = "EXTRA_BATTERY_LEVEL";

    static final String PARAMETER_EXTRA_CHARGER_CONNECTION = "EXTRA_CHARGER_CONNECTION";

    static final String PARAMETER_EXTRA_ACCESSORY_STATUS = "EXTRA_ACCESSORY_STATUS";

    static final String PARAMETER_EXTRA_IS_OOBE = "EXTRA_IS_OOBE";

    static final String PARAMETER_EXTRA_FORCE_DISABLE_STARTING_VOICE = "EXTRA_FORCE_DISABLE_STARTING_VOICE";

    static final String PARAMETER_EXTRA_CANCEL_SILENTLY = "EXTRA_CANCEL_SILENTLY";

    static final String PARAMETER_EXTRA_DO_NOT_CLOSE_SCO = "EXTRA_DO_NOT_CLOSE_SCO";

    static final String PARAMETER_EXTRA_USER_CONFIRM = "EXTRA_USER_CONFIRM";

    static final String PARAMETER_EXTRA_REACTION = "EXTRA_REACTION";

    static final String PARAMETER_EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";

    static final String PARAMETER_EXTRA_GREETING_MESSAGE_FORCE_READ = "EXTRA_GREETING_MESSAGE_FORCE_READ";

    static final String PARAMETER_EXTRA_GREETING_MESSAGE_LAST_READ_TIME_MILLIS = "EXTRA_GREETING_MESSAGE_LAST_READ_TIME_MILLIS";

    static final String PARAMETER_EXTRA_DIALOG_IS_DONE = "EXTRA_DIALOG_IS_DONE";

    static final String PARAMETER_EXTRA_IS_USER_UTTERANCE = "EXTRA_IS_USER_UTTERANCE";

    /**
     * Typed key read through getParameter in addDialogItemRequest, where a supplied item is used
     * unless the call is marked as a user utterance.
     */
    static final ParameterKey PARAMETER_EXTRA_DIALOG_ITEM = ParameterKey.of(
            "EXTRA_DIALOG_ITEM", DialogItem.class);

    private static final Logger sLogger = LoggerFactory.getLogger(SpotLegacyModule.class);

    /**
     * Relay found in initializeModule; it is null before that and after terminateModule, which is
     * the state the checkState in executeFunction guards against.
     */
    private EventRelay mSpotLegacyService;

    /**
     * Kept so that terminateModule can unregister the same listener instance that was registered.
     */
    private EventRelay.ClientListener mSpotEventListener;

    /**
     * Fills the Bundle for NotifyBatteryCheckResponse with battery_level parsed from a decimal
     * string and charger_connection as 1 or 0. For example, EXTRA_BATTERY_LEVEL "57" with
     * EXTRA_CHARGER_CONNECTION "TRUE" gives 57 and 1; "57" with "false" gives 57 and 0; "abc"
     * raises a ModuleException that wraps the NumberFormatException.
     */
    private static void notifyBatteryCheckResponse(final Map<String, Object> parameters,
            final Bundle bundle) throws ModuleException {

        String batteryLevelStr = getNonEmptyParameter(parameters, PARAMETER_EXTRA_BATTERY_LEVEL);

        final int batteryLevel;
        try {
            batteryLevel = Integer.parseInt(batteryLevelStr);
        } catch (NumberFormatException e) {
            throw new ModuleException("must integer PARAMETER_EXTRA_BATTERY_LEVEL = "
                    + batteryLevelStr, e);
        }
        bundle.putInt("battery_level", batteryLevel);

        // A missing charger connection fails with a NullPointerException from checkNotNull rather
        // than a ModuleException, after battery_level has already been put in the Bundle.
        final String chargerConnection = Preconditions.checkNotNull((String) parameters
                .get(PARAMETER_EXTRA_CHARGER_CONNECTION));
        bundle.putInt("charger_connection", VALUE_TRUE.equals(chargerConnection) ? 1 : 0);
    }

    /**
     * Turns one relay event into a broadcast. command_type selects the event name: 1 is a battery
     * check request; 2 is a voice interaction and 3 a confirmation interaction, each started when
     * is_active is non-zero and finished when it is 0; 4 is a speech recognition result; 5 is the
     * notification queue size. Any other value leaves type null, which fireBroadcastEventSilently
     * treats as nothing to fire, so unknown commands are only logged at debug level.
     */
    private void onSAgentEvent(final Bundle receivedEvent) {
        sLogger.trace("onSpotEvent() : receivedEvent={}", receivedEvent);

        final Map<String, Object> param = new HashMap<>();
        final String type;

        final int commandType = getCommandType(receivedEvent);
        // is_active is read for every command, but only cases 2 and 3 use it; Bundle.getInt
        // returns 0 for an absent key, which reads as finished.
        final int isActive = receivedEvent.getInt("is_active");
        switch (commandType) {

            case 1:
                type = TYPE_BATTERY_CHECK_REQUEST;
                break;

            case 2:
                if (isActive != 0) {
                    type = TYPE_VOICE_INTERACTION_STARTED;
                } else {
                    type = TYPE_VOICE_INTERACTION_FINISHED;
                }
                break;

            case 5:
                type = TYPE_NOTIFICATION_QUEUE_SIZE;
                // The queue size goes into the map as an Integer, unlike the other broadcast
                // parameters, which are strings.
                final int queueSize = receivedEvent.getInt("notification_queue_size");
                param.put(PARAMETER_QUEUE_SIZE, queueSize);
                break;

            case 4:
                final String recognitionResult = receivedEvent
                        .getString("speech_recognition_result");
                final boolean isPartial = receivedEvent.getBoolean("speech_recognition_is_partial");
                final UUID utteranceId = (UUID) receivedEvent
                        .getSerializable("speech_recognition_result_id");

                type = TYPE_SPEECH_RECOGNITION_RESULT;
                param.put(PARAMETER_SENTENCE, recognitionResult);
                // The broadcast carries strings, so the boolean becomes TRUE or FALSE.
                param.put(PARAMETER_IS_PARTIAL, isPartial ? VALUE_TRUE : VALUE_FALSE);
                // A missing utterance id becomes an empty sentenceId rather than null.
                param.put(PARAMETER_SENTENCE_ID, utteranceId != null ? utteranceId.toString() : "");
                break;

            case 3:
                if (isActive != 0) {
                    type = TYPE_CONFIRMATION_INTERACTION_STARTED;
                } else {
                    type = TYPE_CONFIRMATION_INTERACTION_FINISHED;
                }
                break;

            default:
                type = null;
                sLogger.debug("onSAgentEvent() : not supported commandType={}", commandType);
                break;
        }

        // Failures are logged rather than thrown, so a failed broadcast does not propagate back
        // into the relay callback path.
        fireBroadcastEventSilently(type, param);
    }

    /**
     * Fills the Bundle for RequestGreeting with a force-read flag, an optional last-read time in
     * milliseconds, and a bitmask of greeting sections.
     */
    private static void requestGreeting(final Map<String, Object> parameters, final Bundle bundle)
            throws ModuleException {
        bundle.putBoolean(
                "greeting_message_force_read",
                VALUE_TRUE.equals((String) parameters.get(PARAMETER_EXTRA_GREETING_MESSAGE_FORCE_READ)));
        // An absent or empty last-read time leaves greeting_message_last_read_time_millis out of
        // the Bundle; a non-numeric one raises a ModuleException.
        final String lastReadTimeStr = (String) parameters
                .get(PARAMETER_EXTRA_GREETING_MESSAGE_LAST_READ_TIME_MILLIS);
        if (!Strings.isNullOrEmpty(lastReadTimeStr)) {
            try {
                final long lastReadTime = Long.parseLong(lastReadTimeStr);
                bundle.putLong("greeting_message_last_read_time_millis", lastReadTime);
            } catch (final NumberFormatException e) {
                throw new ModuleException(
                        "PARAMETER_EXTRA_GREETING_MESSAGE_LAST_READ_TIME_MILLIS must long value string.", e);
            }
        }

        // Each TRUE parameter sets one bit. For example, TIME and GREETING_NEWS both TRUE with the
        // rest absent give 0x01 | 0x400 = 0x401, which is 1025; no TRUE parameters give 0.
        int flags = 0x00;
        flags = updateMessageFlags(flags, parameters, PARAMETER_TIME, 0x01);
        flags = updateMessageFlags(flags, parameters, PARAMETER_WEATHER, 0x02);
        flags = updateMessageFlags(flags, parameters, PARAMETER_BATTERY_LEVEL, 0x04);
        flags = updateMessageFlags(flags, parameters, PARAMETER_CALENDAR_EVENT, 0x08);
        flags = updateMessageFlags(flags, parameters, PARAMETER_TRAIN_TRAFFIC, 0x10);
        flags = updateMessageFlags(flags, parameters, PARAMETER_CAR_TRAFFIC, 0x20);
        flags = updateMessageFlags(flags, parameters, PARAMETER_GREETING_AT_BEGIN, 0x40);
        flags = updateMessageFlags(flags, parameters, PARAMETER_GREETING_AT_END, 0x80);
        flags = updateMessageFlags(flags, parameters, PARAMETER_GREETING_MISSED_CALL, 0x100);
        flags = updateMessageFlags(flags, parameters, PARAMETER_GREETING_MISSED_SMS, 0x200);
        flags = updateMessageFlags(flags, parameters, PARAMETER_GREETING_NEWS, 0x400);
        bundle.putInt("greeting_message_flags", flags);
    }

    /**
     * Returns src with updateFlag OR-ed in when the parameter is exactly TRUE, and src unchanged
     * otherwise; setting a bit that is already set changes nothing.
     */
    private static int updateMessageFlags(final int src, final Map<String, Object> parameters,
            final String parameterName, final int updateFlag) {
        if (VALUE_TRUE.equals((String) parameters.get(parameterName))) {
            return src | updateFlag;
        } else {
            return src;
        }
    }

    /**
     * Builds the dialog_item for AddDialogItemRequest from one of three sources, in this order.
     * When EXTRA_IS_USER_UTTERANCE is TRUE, it builds a user item from the sentence, even if an
     * item was supplied. Otherwise it uses the supplied EXTRA_DIALOG_ITEM. Failing both, it builds
     * an external system item spoken from the sentence in Locale.US, marked done or continuing by
     * EXTRA_DIALOG_IS_DONE.
     */
    private static void addDialogItemRequest(final Map<String, Object> parameters, final Bundle bundle) {
        final boolean dialogIsDone = VALUE_TRUE
                .equals(parameters.get(PARAMETER_EXTRA_DIALOG_IS_DONE));
        bundle.putBoolean("dialog_is_done", dialogIsDone);

        final String sentence = (String) parameters.get(PARAMETER_SENTENCE);
        final String is_user_utterance = (String) parameters
                .get(PARAMETER_EXTRA_IS_USER_UTTERANCE);

        DialogItem dialogItem = (DialogItem) getParameter(parameters, PARAMETER_EXTRA_DIALOG_ITEM);
        if (VALUE_TRUE.equals(is_user_utterance)) {
            dialogItem = SpotLegacyUtils.createUserDialogItem(sentence);
        } else if (dialogItem == null) {
            // This path needs SpotLegacyUtils.setApplicationContext to have been called first, or
            // createSpeechPresentation fails its state check.
            dialogItem = SpotLegacyUtils.createExternalSystemDialogItem(sentence, Locale.US, dialogIsDone);
        }
        sLogger.debug("addDialogItemRequest() : dialogItem={}", dialogItem);
        // The cast requires the chosen DialogItem to be Serializable, otherwise it throws
        // ClassCastException.
        bundle.putSerializable("dialog_item", (Serializable) dialogItem);
    }

    /**
     * Handles GetSAgentEvent by reading current state from the relay instead of sending to it. The
     * voice type queries relay event 2 and the confirmation type queries event 3, the same numbers
     * onSAgentEvent uses for these interactions; isActive is then broadcast as TRUE or FALSE.
     * Unlike onSAgentEvent, a broadcast failure or an unknown type propagates as a
     * ModuleException.
     */
    private void getSagentEvent (EventRelay service, ModuleContext moduleContext, String type)
            throws ModuleException{
        String param;
        switch (type) {
             case VALUE_TYPE_VOICE_INTERACTION_STATE_CHANGED:
                final Bundle voiceBundle = service.getSAgentEvent(2);
                param = voiceBundle.getInt("is_active") != 0 ? VALUE_TRUE : VALUE_FALSE;
                fireBroadcastEvent(TYPE_VOICE_INTERACTION_STATE_CHANGED,
                            Collections.singletonMap(PARAMETER_IS_ACTIVE, param));
                break;

            case VALUE_TYPE_CONFIRMATION_INTERACTION_STATE_CHANGED:
                final Bundle confirmationBundle = service.getSAgentEvent(3);
                param = confirmationBundle.getInt("is_active") != 0 ? VALUE_TRUE : VALUE_FALSE;
                fireBroadcastEvent(TYPE_CONFIRMATION_INTERACTION_STATE_CHANGED,
                            Collections.singletonMap(PARAMETER_IS_ACTIVE, param));
                break;

            default :
                throw new ModuleException("unknown sagent event type=" + type);
        }
    }

    /**
     * Accepts every function without checking its name or parameters; all checks happen in
     * executeFunction.
     */
    @Override
    protected FunctionResult prepareFunction(final ExecutionContext executionContext,
            final String functionName, final Map<String, Object> parameters) {
        return FunctionResult.COMPLETE;
    }

    /**
     * Does the work for each function against the given relay. The switch fills the Bundle from
     * the parameters; then the function name is looked up with SpotLegacyUtils.getEventType and,
     * if found, the Bundle is sent to onClientEvent with that event_type. A failed parameter check
     * throws before anything is sent. Names that reach only the last group of cases, such as
     * ReadNextCalendarEvent (event_type 8), still send a Bundle holding just event_type.
     * GetSAgentEvent and unknown names map to -1, so they send nothing, yet still return COMPLETE.
     */
    protected FunctionResult executeFunction(final EventRelay spotLegacyService,
            final ModuleContext moduleContext, final ExecutionContext executionContext,
            final String functionName, final Map<String, Object> parameters)
            throws ModuleException {

        final Bundle bundle = new Bundle();

        switch (functionName) {
            case FUNCTION_GET_SAGENT_EVENT:
                getSagentEvent(spotLegacyService, moduleContext, getNonEmptyParameter(parameters,
                        PARAMETER_TYPE));
                break;
            case FUNCTION_NOTIFY_BATTERY_CHECK_RESPONSE:
                notifyBatteryCheckResponse(parameters, bundle);
                break;

            // The status must be exactly READY to give 1; any other value gives 0.
            case FUNCTION_NOTIFY_ACCESSORY_STATUS_CHANGED:
                final int re = VALUE_READY.equals(getNonEmptyParameter(parameters,
                        PARAMETER_EXTRA_ACCESSORY_STATUS)) ? 1 : 0;
                bundle.putInt("accessory_status", re);
                break;

            case FUNCTION_REQUEST_GREETING:
                requestGreeting(parameters, bundle);
                break;

            case FUNCTION_ADD_DIALOG_ITEM_REQUEST:
                addDialogItemRequest(parameters, bundle);
                break;

            case FUNCTION_START_VOICE_COMMAND:
                bundle.putBoolean("is_oobe_mode", equalsNonEmptyParameter(parameters,
                        PARAMETER_EXTRA_IS_OOBE, VALUE_TRUE));
                final boolean forceDisableStartingVoice = equalsParameter(parameters,
                        PARAMETER_EXTRA_FORCE_DISABLE_STARTING_VOICE, VALUE_TRUE);
                bundle.putBoolean("force_disable_starting_voice",
                        forceDisableStartingVoice);
                break;

            case FUNCTION_CANCEL_VOICE_COMMAND:
                final boolean cancelSilently = equalsNonEmptyParameter(parameters,
                        PARAMETER_EXTRA_CANCEL_SILENTLY, VALUE_TRUE);
                bundle.putBoolean("cancel_silently", cancelSilently);
                final boolean doNotCloseSco = equalsParameter(parameters,
                        PARAMETER_EXTRA_DO_NOT_CLOSE_SCO, VALUE_TRUE);
                bundle.putBoolean("cancel_do_not_close_sco", doNotCloseSco);
                break;

            // toReactionCode accepts only POSITIVE, NEGATIVE or NEUTRAL; any other value throws
            // IllegalArgumentException, not ModuleException.
            case FUNCTION_NOTIFY_CONFIRMATION_REACTION:
                final String confirmationStr = getNonEmptyParameter(parameters,
                        PARAMETER_EXTRA_REACTION);
                bundle.putInt("reaction", SpotLegacyUtils.toReactionCode(confirmationStr));
                break;

            // SMS and call share one Bundle layout and differ only in the event_type added below:
            // 9 for SendSms and 10 for MakeCall.
            case FUNCTION_SEND_SMS:
            case FUNCTION_MAKE_CALL:
                final boolean userConfirm = equalsNonEmptyParameter(parameters,
                        PARAMETER_EXTRA_USER_CONFIRM, VALUE_TRUE);
                bundle.putBoolean("user_confirm", userConfirm);

                final String phoneNumber = getNonEmptyParameter(parameters,
                        PARAMETER_EXTRA_PHONE_NUMBER);
                bundle.putString("phone_number", phoneNumber);
                break;

            case FUNCTION_CONTINUE_VOICE_COMMAND_REQUEST:
                // UUID.fromString throws IllegalArgumentException for a malformed id; a valid one
                // is stored as a Serializable UUID, the same form onSAgentEvent reads from
                // speech_recognition_result_id.
                bundle.putSerializable(
                        "speech_recognition_result_id",
                        UUID.fromString(getNonEmptyParameter(parameters, PARAMETER_SENTENCE_ID)));
                break;

            case FUNCTION_READ_NEXT_CALENDAR_EVENT:
            case FUNCTION_CLEAR_GOOGLE_ANALYTICS_DATA:
            case FUNCTION_REPLY_MESSAGE:
            case FUNCTION_CHECK_NEW_VERSION_AVAILABLE:
            case FUNCTION_START_NOTIFICATION_REQUEST:
            case FUNCTION_CLEAR_NOTIFICATION_REQUEST:
            case FUNCTION_REQUEST_NOTIFICATION_SIZE:
            default:
                break;
        }

        final int eventType = SpotLegacyUtils.getEventType(functionName);
        // -1 means the name has no entry in commandTypes, so the Bundle is not sent.
        if (eventType != -1) {
            bundle.putInt("event_type", eventType);
            spotLegacyService.onClientEvent(bundle);
        }

        return FunctionResult.COMPLETE;

    }

    /**
     * Framework entry point. It fails with IllegalStateException when called before
     * initializeModule or after terminateModule; otherwise it delegates with the stored relay and
     * the module context.
     */
    @Override
    protected FunctionResult executeFunction(final ExecutionContext executionContext,
            final String functionName, final Map<String, Object> parameters)
            throws ModuleException {
        Preconditions.checkState(mSpotLegacyService != null);
        return executeFunction(mSpotLegacyService, getModuleContext(), executionContext,
                functionName, parameters);
    }

    @Override
    protected void initializeModule(final ModuleContext moduleContext) throws ModuleException {
        // The listener is built before the relay lookup, so if findMandatoryService throws,
        // nothing has been registered.
        mSpotEventListener = new EventRelay.ClientListener() {

            // The module never serves client events on request, so any such call from the relay
            // fails.
            @Override
            public Bundle getClientEvent(final int type) {
                throw new UnsupportedOperationException(
                        "Unsupported getClientEvent() : type=" + type);
            }

            @Override
            public void onSAgentEvent(final Bundle receivedEvent) {
                // Relay callbacks are not handled inline; each event is passed to
                // runOnModuleThread, and the outer onSAgentEvent converts it there.
                runOnModuleThread(new Runnable() {
                    @Override
                    public void run() {
                        SpotLegacyModule.this.onSAgentEvent(receivedEvent);
                    }

                });
            }

        };

        mSpotLegacyService = findMandatoryService(EventRelay.class);
        mSpotLegacyService.registerListener(mSpotEventListener);
    }

    @Override
    protected void terminateModule(final ModuleContext moduleContext) {
        // Unregisters the same listener instance that was registered, then clears both fields, so
        // a later executeFunction fails its state check.
        mSpotLegacyService.unregisterListener(mSpotEventListener);
        mSpotLegacyService = null;
        mSpotEventListener = null;
    }

    /**
     * Fires a broadcast event; a null event name is skipped and a failure is only logged.
     */
    protected void fireBroadcastEventSilently(final String eventName,
            final Map<String, Object> parameters) {
        if (eventName == null) {
            return;
        }
        try {
            // Only ModuleException is caught; runtime exceptions from fireBroadcastEvent still
            // propagate.
            fireBroadcastEvent(eventName, parameters);
        } catch (final ModuleException e) {
            sLogger.warn("fireBroadcastEventSilently() : fail eventType={}, param={}, e={}", eventName,
                    parameters, e);
        }
    }

    /**
     * Bundle.getInt returns 0 for a missing command_type, which falls to the default branch in
     * onSAgentEvent; being protected and non-final, this method can be overridden.
     */
    protected int getCommandType(final Bundle receivedEvent) {
        return receivedEvent.getInt("command_type");
    }
}
