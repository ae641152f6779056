package jp.co.draratro.agent.client.speech.recognition;

import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.util.Locale;

import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

/**
 * An interface for speech recognition context.
 */
public interface SpeechRecognitionContext {

    /**
     * Ends speech recognition.
     *
     * @param errorCode         Error code, or NO_ERROR on success.
     * @param recognitionResult Result.
     */
    void endSpeechRecognition(final SAgentErrorCode errorCode, final SpeechRecognitionResult recognitionResult);

    /**
     * Gets client locale.
     *
     * @return client locale
     */
    Locale getLocale();

    /**
     * Gets result of a Recipe preceded the speech recognition task.
     *
     * @return result
     */
    RecipeResult getPreviousRecipeResult();

    /**
     * Gets response complexity hint for speech recognizer.
     *
     * @return response complexity
     */
    ResponseComplexity getResponseComplexity();

    /**
     * Gets speech recognition engine type.
     *
     * @return speech recognizer engine type
     */
    SpeechRecognitionEngineType getSpeechRecognitionEngineType();

    /**
     * Gets listener for speech recognition lifecycle.
     *
     * @return listener
     */
    SpeechRecognitionListener getSpeechRecognitionListener();

    /**
     * Checks if recording is enabled.
     *
     * @return true if recording is enabled
     */
    boolean isRecordingEnabled();

}
