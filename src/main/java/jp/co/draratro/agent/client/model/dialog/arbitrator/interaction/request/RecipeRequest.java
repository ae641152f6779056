/*
 * Request holding up to three optional inputs: a speech recognition result, an event and a UI doc.
 * It is built only through Builder, and the private constructor copies the builder's references
 * into final fields. Getters return null for an absent input, and the has methods report which
 * inputs are present, so callers can branch on them before reading.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

import com.google.common.base.Preconditions;
import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;

/**
 * This class defines data that may be used for touch, utterance or start recipe data.
 */
public final class RecipeRequest extends InteractionRequest {
    public static class Builder {
        private SpeechRecognitionResult mSpeechRecognitionResult;
        private Event mEvent;
        private UiDoc mUiDoc;

        public Builder appendEvent(Event event) {
            // Despite the name, a second call replaces the earlier event instead of adding to it.
            // A null argument throws NullPointerException, so a value cannot be cleared once set.
            mEvent = Preconditions.checkNotNull(event);
            return this;
        }

        public Builder appendSpeechRecognitionResult(SpeechRecognitionResult speechRecognitionResult) {
            mSpeechRecognitionResult = Preconditions.checkNotNull(speechRecognitionResult);
            return this;
        }

        public Builder appendUiDoc(UiDoc uiDoc) {
            mUiDoc = Preconditions.checkNotNull(uiDoc);
            return this;
        }

        public RecipeRequest build() {
            // At least one input is required. new Builder().build() throws IllegalStateException,
            // while new Builder().appendUiDoc(doc).build() yields a request where hasUiDoc is true
            // and the other two have methods are false.
            Preconditions.checkState(
                    mSpeechRecognitionResult != null ||
                    mEvent != null ||
                    mUiDoc != null
            );
            return new RecipeRequest(this);
        }
    }

    private final SpeechRecognitionResult mSpeechRecognitionResult;
    private final Event mEvent;
    private final UiDoc mUiDoc;

    /**
     * Values are copied at construction, so appending to the same builder afterwards does not
     * change a request already built.
     */
    private RecipeRequest(Builder builder) {
        mSpeechRecognitionResult = builder.mSpeechRecognitionResult;
        mEvent = builder.mEvent;
        mUiDoc = builder.mUiDoc;
    }

    public Event getEvent() {
        return mEvent;
    }

    public SpeechRecognitionResult getSpeechRecognitionResult() {
        return mSpeechRecognitionResult;
    }

    public UiDoc getUiDoc() {
        return mUiDoc;
    }

    public boolean hasEvent() {
        return mEvent != null;
    }

    public boolean hasSpeechRecognitionResult() {
        return mSpeechRecognitionResult != null;
    }

    public boolean hasUiDoc() {
        return mUiDoc != null;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(RecipeRequest.class)
                .add("mSpeechRecognitionResult", mSpeechRecognitionResult)
                .add("mEvent", mEvent)
                .add("mUiDoc", mUiDoc)
                .toString();
    }

}
