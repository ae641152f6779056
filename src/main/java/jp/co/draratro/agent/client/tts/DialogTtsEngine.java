/*
 * Implements TtsEngine by sending every speech request to the dialog controller that is taken from
 * the AppController when the engine is built. A ready-made Named sentence is wrapped in a
 * SpeakParam as it is. Raw text becomes the ANYTHING_VARIABLE value of the DIALOG_TTS_DIRECT_SPEAK
 * sentence, so both paths end in the same startSpeak call. The overloads without a flag pass false
 * for the downloadable check, and stop cancels the dialog through the same controller.
 */
package jp.co.draratro.agent.client.tts;

import android.content.Context;

import com.google.common.base.Preconditions;

import jp.co.draratro.agent.client.apps.AppController;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.DialogController;
import jp.co.draratro.agent.client.model.media_player.SpeakParam;
import jp.co.draratro.agent.client.sentence.DialogSentence;
import jp.co.draratro.agent.client.sentence.Named;
import jp.co.draratro.agent.client.sentence.SentenceVariable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The type Dialog tts engine.
 */
public final class DialogTtsEngine implements TtsEngine {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    /**
     * Looked up once in the constructor and shared by every speak, speakText and stop call on this
     * engine.
     */
    private final DialogController controller;

    /**
     * Instantiates a new Dialog tts engine.
     * @param context the context
     * @param controller the controller
     */
    public DialogTtsEngine(final Context context, final AppController controller) {
        // Either null argument fails here with NullPointerException, before the controller lookup
        // runs.
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(controller);

        mLogger.debug("<{}>ctor() enter", Thread.currentThread().getId());
        // The cast throws ClassCastException if the registry entry for DIALOG is not a
        // DialogController.
        this.controller = (DialogController)controller.getController(ControllerRegistry.ControllerType.DIALOG);
        mLogger.debug("<{}>ctor() leave", Thread.currentThread().getId());
    }

    @Override
    public void speak(final Named ttsSentence) {
        this.speak(ttsSentence, false);
    }

    /**
     * Speak by specified {@link Named} sentence.
     * @param ttsSentence the tts sentence
     * @param downloadableCheckEnabled the downloadable check enabled
     */
    public void speak(Named ttsSentence, boolean downloadableCheckEnabled) {
        mLogger.debug(
                "<{}>speak({},{}) enter",
                Thread.currentThread().getId(), ttsSentence, downloadableCheckEnabled);

        // The sentence is passed through with no extra variables.
        final SpeakParam param = new SpeakParam.Builder(ttsSentence).build();
        controller.startSpeak(param, downloadableCheckEnabled);

        mLogger.debug("<{}>speak() leave", Thread.currentThread().getId());
    }

    /**
     * Speak specified text with specifying downloadable flag.
     * @param speakText the speak text
     * @param downloadableCheckEnabled the downloadable check enabled
     */
    public void speakText(final String speakText, boolean downloadableCheckEnabled) {
        mLogger.debug(
                "<{}>speak({},{}) enter",
                Thread.currentThread().getId(), speakText, downloadableCheckEnabled);

        // The caller's text becomes the ANYTHING_VARIABLE value of the fixed
        // DIALOG_TTS_DIRECT_SPEAK sentence; for "Hello", the controller receives that sentence
        // with that one variable set to "Hello".
        final SpeakParam param = new SpeakParam.Builder(DialogSentence.DIALOG_TTS_DIRECT_SPEAK)
                .appendVariables(SentenceVariable.ANYTHING_VARIABLE, speakText).build();
        controller.startSpeak(param, downloadableCheckEnabled);

        mLogger.debug("<{}>speak() leave", Thread.currentThread().getId());
    }

    @Override
    public void speakText(final String speakText) {
        this.speakText(speakText, false);
    }

    @Override
    public void stop() {
        mLogger.debug("<{}>stop() enter", Thread.currentThread().getId());
        // Both flags are passed as false.
        controller.cancelDialogWithFlag(false, false);
        mLogger.debug("<{}>stop() leave", Thread.currentThread().getId());
    }
}
