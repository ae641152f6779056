package jp.co.draratro.agent.client.dialog.task2;

import android.content.Context;

import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ExecutionState;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.core.reverse.ReverseInvokeListener;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;

import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskListener;
import jp.co.draratro.agent.client.dialog.api.listener.ErrorCodeSource;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;

/**
 * A class for dialog task context. It carries various parameters to a dialog
 * task and is built with {@link DialogTaskContextBuilder}.
 *
 * @param <TDialogTaskResult>
 *            Dialog task result type, which is provided by the dialog task.
 */
public class DialogTaskContext<TDialogTaskResult extends ErrorCodeSource> {

    private final Context mContext;

    private final DialogTaskListener<TDialogTaskResult> mDialogTask;

    private final ExecutionState mContextExecState;

    private final RecipeResult mPreviousRecipeResult;

    private final SpeechRecognitionResult mSpeechRecognitionResult;

    private final Event mEvent;

    private final UiDoc mUiDoc;

    private final ClientAppInfo mClientAppInfo;

    private final ClientServiceInfo mClientServiceInfo;

    private final ServerUrlProvider mServerAccessInfo;

    private final ReverseInvokeListener mCoreContext;

    private final String mSentenceUniqueId;

    private final String mInteractionId;

    private final boolean mIsDeveloper;

    private final int mLogLevel;

    /**
     * Base constructor. Set builder parameters to class fields.
     *
     * @param builder
     *            Builder class for DialogTaskContext.
     */
    protected DialogTaskContext(final DialogTaskContextBuilder builder) {
        // Copies every builder field as it stands, with no null checks or defaults, so a getter
        // returns null for any setter the caller never used. mLogLevel is the exception: it falls
        // back to the builder's initial 0.
        mContext = builder.mContext;
        // The listener's result type is not checked here, because the builder is passed as a raw
        // type. Any mismatch between the builder's TBuilderDialogTaskResult and this class's
        // TDialogTaskResult only shows up where a result is delivered.
        mDialogTask = builder.mDialogTask;
        mContextExecState = builder.mContextExecState;
        mPreviousRecipeResult = builder.mPreviousRecipeResult;
        mSpeechRecognitionResult = builder.mSpeechRecognitionResult;
        mEvent = builder.mEvent;
        mUiDoc = builder.mUiDoc;
        // The builder stores a clone of the app info. Changes the caller makes to its own object
        // after calling setClientAppInfo are therefore not seen here.
        mClientAppInfo = builder.mClientAppInfo;
        // The service info is a clone for the same reason. Both this and the app info are taken
        // from the builder as they are, without a second clone.
        mClientServiceInfo = builder.mClientServiceInfo;
        mServerAccessInfo = builder.mServerAccessInfo;
        mCoreContext = builder.mCoreContext;
        mSentenceUniqueId = builder.mSentenceUniqueId;
        mInteractionId = builder.mInteractionId;
        mLogLevel = builder.mLogLevel;
        // Fields are final and there are no setters, so a context stays unchanged after
        // construction. Any shared object it holds, such as the Context or listeners, can still
        // change.
        mIsDeveloper = builder.mIsDeveloper;
    }

    /**
     * Get dialog task.
     *
     * @return dialog task
     */
    public final DialogTaskListener<TDialogTaskResult> getDialogTask() {
        return mDialogTask;
    }

    /**
     * Get reverse invoke listener. This can be null.
     *
     * @return the core context
     */
    public final ReverseInvokeListener getCoreContext() {
        return mCoreContext;
    }

    /**
     * Get client app information. This can be null.
     *
     * @return the client app information
     */
    public final ClientAppInfo getClientAppInfo() {
        return mClientAppInfo;
    }

    /**
     * Get client service information.
     *
     * @return the client service information
     */
    public final ClientServiceInfo getClientServiceInfo() {
        return mClientServiceInfo;
    }

    /**
     * Get context. This can be null.
     *
     * @return the context
     */
    public final Context getContext() {
        return mContext;
    }

    /**
     * Get context execution state.
     *
     * @return context execution state
     */
    public ExecutionState getContextExecState() {
        return mContextExecState;
    }

    /**
     * Get event. This can be null.
     *
     * @return the event
     */
    public final Event getEvent() {
        return mEvent;
    }

    /**
     * Get interaction ID.
     *
     * @return interaction ID
     */
    public String getInteractionId() {
        return mInteractionId;
    }

    /**
     * Get log level.
     *
     * @return log level
     */
    public final int getLogLevel() {
        return mLogLevel;
    }

    /**
     * Get previous recipe result. This can be null.
     *
     * @return the previous recipe result
     */
    public final RecipeResult getPreviousRecipeResult() {
        return mPreviousRecipeResult;
    }

    /**
     * Get the sentence unique ID.
     *
     * @return sentence unique ID
     */
    public final String getSentenceUniqueId() {
        return mSentenceUniqueId;
    }

    /**
     * Get server access information.
     *
     * @return the server access information
     */
    public final ServerUrlProvider getServerAccessInfo() {
        return mServerAccessInfo;
    }

    /**
     * Get speech recognition result. This can be null.
     *
     * @return the speech recognition result
     */
    public final SpeechRecognitionResult getSpeechRecognitionResult() {
        return mSpeechRecognitionResult;
    }

    /**
     * Get UI document.
     *
     * @return UI document
     */
    public final UiDoc getUiDoc() {
        return mUiDoc;
    }

    /**
     * Indicates whether we are developer or not.
     *
     * @return developer flag
     */
    public final boolean isDeveloper() {
        return mIsDeveloper;
    }

    /**
     * A base Builder class for DialogTaskContext.
     *
     * @param <TBuilder>
     *            Any Builder class which extends this
     * @param <TBuilderDialogTaskResult>
     *            The kind of DialogTaskResult
     */
    public static class DialogTaskContextBuilder<TBuilder extends DialogTaskContextBuilder,
        TBuilderDialogTaskResult extends ErrorCodeSource> {
        /**
         * Every field starts as null, false or 0, except where a setter has been called. Calling
         * the same setter again overwrites the previous value.
         */
        private Context mContext;

        private DialogTaskListener<TBuilderDialogTaskResult> mDialogTask;

        private ExecutionState mContextExecState;

        private RecipeResult mPreviousRecipeResult;

        private SpeechRecognitionResult mSpeechRecognitionResult;

        private Event mEvent;

        private UiDoc mUiDoc;

        private ClientAppInfo mClientAppInfo;

        private ClientServiceInfo mClientServiceInfo;

        private ServerUrlProvider mServerAccessInfo;

        private ReverseInvokeListener mCoreContext;

        private String mSentenceUniqueId;

        private String mInteractionId;

        /**
         * The log level defaults to 0 when setLogLevel is never called.
         */
        private int mLogLevel = 0;

        private boolean mIsDeveloper;

        /**
         * Base constructor for extending builders.
         */
        protected DialogTaskContextBuilder() {
        }

        /**
         * Set server access information.
         *
         * @param serverAccessInfo
         *            the server access information
         * @return this instance
         */
        public TBuilder setServerAccessInfo(final ServerUrlProvider serverAccessInfo) {
            mServerAccessInfo = serverAccessInfo;
            // The unchecked cast is only sound if each subclass passes itself as TBuilder. If a
            // subclass names a different builder type, the chained calls fail with
            // ClassCastException at the caller.
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set context execution state.
         *
         * @param contextExecState
         * @return chainable TBuilder
         */
        public TBuilder setContextExecState(final ExecutionState contextExecState) {
            mContextExecState = contextExecState;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set UI document. This can be null.
         *
         * @param uiDoc
         *            UI document
         * @return chainable TBuilder
         */
        public TBuilder setUiDoc(final UiDoc uiDoc) {
            mUiDoc = uiDoc;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set core context. This can be null.
         *
         * @param coreContext
         *            the core context
         * @return chainable TBuilder
         */
        public TBuilder setCoreContext(final ReverseInvokeListener coreContext) {
            mCoreContext = coreContext;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set client service information.
         *
         * @param clientServiceInfo
         *            client service information
         * @return this instance
         */
        public TBuilder setClientServiceInfo(final ClientServiceInfo clientServiceInfo) {
            // A null argument stays null. Anything else is cloned, so later edits to the argument
            // do not reach the built context.
            mClientServiceInfo = clientServiceInfo == null ? null : clientServiceInfo.clone();
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set speech recognition result. This can be null.
         *
         * @param speechRecognitionResult
         *            the speech recognition result
         * @return this instance
         */
        public TBuilder setSpeechRecognitionResult(final SpeechRecognitionResult speechRecognitionResult) {
            mSpeechRecognitionResult = speechRecognitionResult;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set event. This can be null.
         *
         * @param event
         *            the event
         * @return this instance
         */
        public TBuilder setEvent(final Event event) {
            mEvent = event;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set previous recipe result. This can be null.
         *
         * @param previousRecipeResult
         *            the previous recipe result
         * @return this instance
         */
        public TBuilder setPreviousRecipeResult(final RecipeResult previousRecipeResult) {
            mPreviousRecipeResult = previousRecipeResult;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set context. This can be null.
         *
         * @param context
         *            the context
         * @return this instance
         */
        public TBuilder setContext(final Context context) {
            mContext = context;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set client app info. This can be null.
         *
         * @param clientAppInfo
         *            the client app info
         * @return this instance
         */
        public TBuilder setClientAppInfo(final ClientAppInfo clientAppInfo) {
            // Same defensive copy as setClientServiceInfo. A null argument is stored as null.
            mClientAppInfo = clientAppInfo == null ? null : clientAppInfo.clone();
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set dialog task.
         *
         * @param dialogTask
         *            the dialog task
         * @return this instance
         */
        public TBuilder setDialogTask(final DialogTaskListener<TBuilderDialogTaskResult> dialogTask) {
            mDialogTask = dialogTask;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set 'is developer' flag.
         *
         * @param isDeveloper
         *            developer flag
         * @return this instance
         */
        public TBuilder setDeveloper(final boolean isDeveloper) {
            mIsDeveloper = isDeveloper;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Sets the log level.
         *
         * @param logLevel the log level
         * @return this instance
         */
        public TBuilder setLogLevel(final int logLevel) {
            mLogLevel = logLevel;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Sets the sentence unique ID.
         *
         * @param sentenceUniqueId The sentence unique ID
         * @return this instance
         */
        public TBuilder setSentenceUniqueId(final String sentenceUniqueId) {
            mSentenceUniqueId = sentenceUniqueId;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }

        /**
         * Set interaction ID.
         *
         * @param interactionId
         *            interaction ID
         * @return chainable TBuilder
         */
        public TBuilder setInteractionId(final String interactionId) {
            mInteractionId = interactionId;
            @SuppressWarnings("unchecked")
            final TBuilder builder = (TBuilder) this;
            return builder;
        }
    }
}
