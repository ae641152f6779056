/*
 * Turns text or a ready-made `DialogItem` into a client event for the conversation history. A text
 * item is first wrapped in a speech presentation with a fixed US locale, then placed in an
 * `ExternalSystemDialogItem`. Both paths end in the same `Bundle`, which carries the item under
 * "dialog_item" and the event type 17, and is handed to `EventRelay.onClientEvent`.
 */
package com.velnenor.eg.xea20.client.service.assistantcharacter.action;

import android.content.Context;
import android.os.Bundle;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.velnenor.agent.asset.extension.spotlegacy.event.EventRelay;

import java.io.Serializable;
import java.util.Locale;

import jp.co.draratro.agent.client.model.history.item.DialogItem;
import jp.co.draratro.agent.client.model.history.item.ExternalSystemDialogItem;
import jp.co.draratro.agent.client.model.media_player.SpeakParam;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationCreator;
import jp.co.draratro.agent.client.sentence.DialogSentence;
import jp.co.draratro.agent.client.sentence.SentenceVariable;

public class ConversationViewController {

    /**
     * Passes the text as the `ANYTHING_VARIABLE` value of the direct-speak TTS sentence, so the
     * text is used verbatim as the utterance.
     */
    private Presentation createSpeechPresentation(Context context, String text, Locale locale) {
        SpeakParam speakParam = new SpeakParam.Builder(DialogSentence.DIALOG_TTS_DIRECT_SPEAK)
                .appendVariables(SentenceVariable.ANYTHING_VARIABLE, text)
                .build();
        return SpeechPresentationCreator.createPresentation(context, locale, speakParam, true);
    }

    /**
     * `isDone` selects `DialogState.DONE` or `CONTINUE` for the item. The locale is always
     * `Locale.US`, whatever the device locale is.
     */
    public void addDialogItem(Context appContext, EventRelay eventRelay, String text, boolean isDone) {
        addDialogItem(eventRelay, new ExternalSystemDialogItem(
                createSpeechPresentation(appContext, text, Locale.US),
                ((isDone) ? DialogState.DONE : DialogState.CONTINUE)));
    }

    /**
     * The cast throws `ClassCastException` for any `DialogItem` that is not `Serializable`, before
     * the event is sent.
     */
    public void addDialogItem(EventRelay eventRelay, DialogItem dialogItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("dialog_item", (Serializable) dialogItem);
        bundle.putInt("event_type", 17);
        eventRelay.onClientEvent(bundle);
    }

}
