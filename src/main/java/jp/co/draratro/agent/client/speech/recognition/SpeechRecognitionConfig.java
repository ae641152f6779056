/*
 * Immutable settings for one speech recognition session, created only through the nested builder.
 * Each setter stores one value and returns the builder for chaining. build checks that five values
 * are present and then copies all nine into final fields through the private constructor. The
 * listener, previous recipe result and locale may stay null, and retryEnabled stays false unless
 * it is set. SpeechRecognitionDialogTask reads these getters to drive the controller and to answer
 * the controller through its context.
 */
package jp.co.draratro.agent.client.speech.recognition;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.Locale;

import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskListener;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

public final class SpeechRecognitionConfig {

    /**
     * Mutable collector of settings. Any setter may be called in any order, any number of times,
     * before build, and the last value set wins.
     */
    public static final class SpeechRecognitionConfigBuilder {

        public SpeechRecognitionConfig build() {
            // The context, response complexity, outcome callback, engine type and controller are
            // required. checkNotNull throws NullPointerException at the first one that is missing,
            // and no config is created.
            Preconditions.checkNotNull(mContext);
            Preconditions.checkNotNull(mResponseComplexity);
            Preconditions.checkNotNull(outcomeCallback);
            Preconditions.checkNotNull(engineType);
            Preconditions.checkNotNull(controller);

            // Values are copied into the new object. Setters called on this builder afterwards
            // therefore do not change configs already built, and each build call returns a
            // separate instance.
            return new SpeechRecognitionConfig(this);
        }

        public SpeechRecognitionConfigBuilder setEngineType(final SpeechRecognitionEngineType engineType) {
            this.engineType = engineType;
            return this;
        }

        /**
         * Optional. The dialog task's context passes this value to the controller as given, even
         * when it is null.
         */
        public SpeechRecognitionConfigBuilder setListener(final SpeechRecognitionListener listener) {
            mSpeechRecognitionListener = listener;
            return this;
        }

        public SpeechRecognitionConfigBuilder setController(final SpeechRecognitionController controller) {
            this.controller = controller;
            return this;
        }

        public SpeechRecognitionConfigBuilder setResponseComplexity(final ResponseComplexity responseComplexity) {
            this.mResponseComplexity = responseComplexity;
            return this;
        }

        public SpeechRecognitionConfigBuilder setContext(final Context context) {
            this.mContext = context;
            return this;
        }

        /**
         * Optional. It ends up in the outcome handed to onEnd and is exposed to the controller
         * through the context.
         */
        public SpeechRecognitionConfigBuilder setPreviousRecipeResult(final RecipeResult previousRecipeResult) {
            this.mPreviousRecipeResult = previousRecipeResult;
            return this;
        }

        /**
         * Unless this setter is called, the flag is false. The dialog task reports it as
         * isRecordingEnabled.
         */
        public SpeechRecognitionConfigBuilder setRetryEnabled(final boolean retryEnabled) {
            this.retryEnabled = retryEnabled;
            return this;
        }

        /**
         * Required. It receives onStart when the session starts and onEnd when it finishes.
         */
        public SpeechRecognitionConfigBuilder setOutcomeCallback(final DialogTaskListener<SpeechRecognitionOutcome> outcomeCallback) {
            this.outcomeCallback = outcomeCallback;
            return this;
        }

        /**
         * Optional. The value is passed to the controller through the context and may be null.
         */
        public SpeechRecognitionConfigBuilder setLocale(final Locale locale) {
            this.mLocale = locale;
            return this;
        }

        private Context mContext;

        private RecipeResult mPreviousRecipeResult;

        private ResponseComplexity mResponseComplexity;

        private DialogTaskListener<SpeechRecognitionOutcome> outcomeCallback;

        private SpeechRecognitionEngineType engineType;

        private SpeechRecognitionController controller;

        private boolean retryEnabled;

        private Locale mLocale;

        private SpeechRecognitionListener mSpeechRecognitionListener;
    }

    /**
     * Reachable only from build, so every instance has passed the five required checks.
     */
    private SpeechRecognitionConfig(final SpeechRecognitionConfigBuilder builder) {
        mContext = builder.mContext;
        outcomeCallback = builder.outcomeCallback;
        mPreviousRecipeResult = builder.mPreviousRecipeResult;
        engineType = builder.engineType;
        retryEnabled = builder.retryEnabled;
        mLocale = builder.mLocale;
        mResponseComplexity = builder.mResponseComplexity;
        controller = builder.controller;
        mSpeechRecognitionListener = builder.mSpeechRecognitionListener;
    }

    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public SpeechRecognitionController getController() {
        return controller;
    }

    public DialogTaskListener<SpeechRecognitionOutcome> getOutcomeCallback() {
        return outcomeCallback;
    }

    public Locale getLocale() {
        return mLocale;
    }

    public final RecipeResult getPreviousRecipeResult() {
        return mPreviousRecipeResult;
    }

    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }

    public SpeechRecognitionEngineType getSpeechRecognitionEngineType() {
        return engineType;
    }

    public SpeechRecognitionListener getSpeechRecognitionListener() {
        return mSpeechRecognitionListener;
    }

    /**
     * The dialog task tells the controller to prepare and then start, and cancel tells it to stop.
     */
    private final SpeechRecognitionController controller;

    /**
     * Copied from the builder and false by default.
     */
    private final boolean retryEnabled;

    /**
     * Never null after build; the dialog task calls it without checking.
     */
    private final DialogTaskListener<SpeechRecognitionOutcome> outcomeCallback;

    private final RecipeResult mPreviousRecipeResult;

    private final Context mContext;

    private final SpeechRecognitionEngineType engineType;

    private final ResponseComplexity mResponseComplexity;

    private final Locale mLocale;

    private final SpeechRecognitionListener mSpeechRecognitionListener;
}
