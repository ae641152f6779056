/*
 * Holds a response complexity and a flag for the speech recognition starting voice. Both are final
 * and set once in the constructor.
 */
package jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.request;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

public class RecognitionRequest extends InteractionRequest {
    private final boolean mSpeechRecognitionStartingVoiceEnabled;
    private final ResponseComplexity mResponseComplexity;

    /**
     * Constructor of RecognitionRequest.
     * @param responseComplexity responseComplexity
     * @param speechRecognitionStartingVoiceEnabled speechRecognitionStartingVoiceEnabled
     */
    public RecognitionRequest(ResponseComplexity responseComplexity, boolean speechRecognitionStartingVoiceEnabled) {
        // A null complexity makes the constructor throw NullPointerException, while the flag
        // accepts either value.
        mResponseComplexity = Preconditions.checkNotNull(responseComplexity);
        mSpeechRecognitionStartingVoiceEnabled = speechRecognitionStartingVoiceEnabled;
    }

    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }

    public boolean isSpeechRecognitionStartingVoiceEnabled() {
        return mSpeechRecognitionStartingVoiceEnabled;
    }
}
