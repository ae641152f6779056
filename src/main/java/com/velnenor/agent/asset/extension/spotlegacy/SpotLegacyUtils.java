/*
 * Static helpers for the SPOT module: a table from function names to the event_type codes sent to
 * the relay, a conversion of reaction strings to codes, and builders for dialog items. Speech
 * presentations depend on a shared application context, so setApplicationContext must run before
 * any external system dialog item is created.
 */
package com.velnenor.agent.asset.extension.spotlegacy;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.core.DialogState;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.ExternalSystemDialogItem;
import jp.co.draratro.agent.client.model.history.item.UserDialogItem;
import jp.co.draratro.agent.client.model.media_player.SpeakParam;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationCreator;
import jp.co.draratro.agent.client.sentence.DialogSentence;
import jp.co.draratro.agent.client.sentence.SentenceVariable;

/**
 * SPOT related utility class.
 */
public final class SpotLegacyUtils {

    /**
     * Shared by all callers; null until setApplicationContext is called.
     */
    private static Context applicationContext;

    /**
     * Maps each function name to its event_type code; it has 17 entries, filled once in the static
     * initializer, and no name maps to 7.
     */
    static final Map<String, Integer> commandTypes = new HashMap<>();

    static {
        commandTypes.put("NotifyBatteryCheckResponse", 1);
        commandTypes.put("NotifyAccessoryStatusChanged", 2);
        commandTypes.put("RequestGreeting", 3);
        commandTypes.put("StartVoiceCommand", 4);
        commandTypes.put("CancelVoiceCommand", 5);
        commandTypes.put("NotifyConfirmationReaction", 6);
        commandTypes.put("ReadNextCalendarEvent", 8);
        commandTypes.put("SendSms", 9);
        commandTypes.put("MakeCall", 10);
        commandTypes.put("ClearGoogleAnalyticsData", 11);
        commandTypes.put("ReplyMessage", 12);
        commandTypes.put("CheckNewVersionAvailable", 13);
        commandTypes.put("ContinueVoiceCommandRequest", 14);
        commandTypes.put("StartNotificationRequest", 15);
        commandTypes.put("ClearNotificationRequest", 16);
        commandTypes.put("RequestNotificationSize", 18);
        commandTypes.put("AddDialogItemRequest", 17);
    }

    /**
     * Create ExternalSystemDialogItem object from params.
     */
    static DialogItem createExternalSystemDialogItem(final String sentence, final Locale locale,
            final boolean dialogIsDone) {
        // dialogIsDone true gives DialogState.DONE and false gives CONTINUE.
        return new ExternalSystemDialogItem(createSpeechPresentation(sentence, locale),
                dialogIsDone ? DialogState.DONE : DialogState.CONTINUE);
    }

    /**
     * Set application context.
     */
    public static void setApplicationContext(final Context context) {
        applicationContext = context;
    }

    /**
     * Get Speech Presentation.
     */
    static Presentation createSpeechPresentation(final String sentence, final Locale locale) {
        // Throws IllegalStateException with this message when the context has not been set yet.
        Preconditions.checkState(applicationContext != null,
                "must call setApplicationContext(), before this.");

        // The sentence fills the ANYTHING_VARIABLE slot of the direct-speak template.
        final SpeakParam param = new SpeakParam.Builder(DialogSentence.DIALOG_TTS_DIRECT_SPEAK)
                .appendVariables(SentenceVariable.ANYTHING_VARIABLE, sentence).build();
        return SpeechPresentationCreator.createPresentation(applicationContext, locale, param,
                true);
    }

    /**
     * Convert reaction string value to integer value.
     */
    static int toReactionCode(final String reaction) {
        // Matching is exact and case-sensitive, so lower-case positive throws; a null reaction
        // throws NullPointerException from the String switch.
        switch (reaction) {
            case "POSITIVE":
                return 1;
            case "NEGATIVE":
                return 2;
            case "NEUTRAL":
                return 0;
            default:
                throw new IllegalArgumentException("not supported confirmationType=" + reaction);
        }
    }

    /**
     * Create dialog item from string.
     * 
     * @param utterance String.
     * @return {@link jp.co.draratro.agent.client.model.history.item.UserDialogItem} object.
     */
    static DialogItem createUserDialogItem(final String utterance) {
        return new UserDialogItem(utterance);
    }

    /**
     * Get event type, or -1 if the function name is unknown.
     */
    static int getEventType(String functionName) {
        // For example, SendSms returns 9 and GetSAgentEvent returns -1; the stored Integer is
        // unboxed on return.
        if (commandTypes.containsKey(functionName)) {
            return commandTypes.get(functionName);
        } else {
            return -1;
        }
    }
}
