/*
 * Runs one dialog turn. start() asks the context's dialog task whether to begin, builds an
 * InvokerContext that carries the previous turn's settings, builds a RecipeManagerInvoker, and
 * then starts a thread that turns speech, event or UI document input into a RecipeRequest and
 * dispatches it. The invoker answers through RecipeListener. Every outcome (presentation, error,
 * start refusal or interrupt) is wrapped by the subclass's buildResult and passed to
 * notifyTaskOnEnd, which clears the running flag and waits for the dialog task's onEnd. stateLock
 * guards the running flag shared by start, cancel and notifyTaskOnEnd, and the recipe thread
 * commits or discards history when it finishes.
 */
package jp.co.draratro.agent.client.dialog.task;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.service.lib.presentation.DialogPresentationParcelable;
import com.draratro.csx.sagent.client.service.lib.presentation.ServiceCallback;
import com.draratro.csx.sagent.client.service.lib.exception.ExceptionHandlerSetup;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.InvokerContext;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.LocalClientLoggingService;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ContextStackHolder;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.RecipeManagerInvoker;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.RecipeRequestFactory;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ReverseInvokeHandler;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.core.common.recipe_manager.RecipeRequest;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.recipe.core.reverse.ReverseInvokeListener;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfo;
import com.draratro.csx.sagent.recipe.service.RecipeServiceInfoRequest;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.common.ServiceStatus;
import com.draratro.csx.sagent.util.network.ConnectivityChecker;
import com.draratro.csx.sagent.util.preference.PreferenceFactory;

import java.util.List;

import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskExecutor;
import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskStatus;
import jp.co.draratro.agent.client.dialog.api.listener.ErrorCodeSource;
import jp.co.draratro.agent.client.dialog.api.listener.task.DialogTask;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.dialog.task2.DialogTaskContext;
import jp.co.draratro.agent.client.dialog.impl.DialogTaskStatusImpl;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.presentation.impl.PresentationSetImpl;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract when start dialog task with listener.
 *
 */
public abstract class AbstractDialogTask<T extends ErrorCodeSource> implements DialogTask {

    /**
     * This logger is private to this class, so subclasses keep their own.
     */
    private final Logger mLogger = LoggerFactory.getLogger(AbstractDialogTask.class
            .getSimpleName());

    /**
     * Source of everything a turn needs: the dialog task to notify, client app and service info,
     * the input (speech, event or UI document), the previous result, the log level and server
     * access info.
     */
    private final DialogTaskContext<T> taskContext;

    /**
     * Built anew by start() for each turn; createRecipeManagerInvoker hands it to the invoker, and
     * the recipe thread's finally block passes it to saveHistory.
     */
    private InvokerContext mClientRecipeExecContext;

    /**
     * Null until start() gets past the start notification. Every RecipeResult built here carries
     * it, which is how a later turn reaches this turn's settings.
     */
    private RecipeManagerInvoker recipeManagerInvoker;

    /**
     * Wall-clock milliseconds taken by start(); copied into every RecipeResult this task builds.
     */
    private long mStartedTime;

    /**
     * Guarded by stateLock: set by start(), cleared by cancel() and notifyTaskOnEnd(). start()
     * while it is true returns at once, and cancel() while it is false does nothing.
     */
    private boolean mIsRunning;

    /**
     * Set by notifyTaskOnStart when the start listener refuses the start; start() then stops.
     */
    private boolean mIsStartRefused;

    /**
     * Callback handed to the invoker; its presentation and error paths each end the turn.
     */
    private final ServiceCallback recipeListener = new RecipeListener();

    /**
     * Created once per task, and a Java Thread can be started only once, so the recipe path runs
     * at most once per instance.
     */
    private final Thread recipeThread = new Thread(new RecipeRunnable());

    /**
     * Lock for mIsRunning and for the fields start() sets together with it.
     */
    private final Object stateLock = new Object();

    /**
     * Initialize AbstractDialogTask.
     */
    protected AbstractDialogTask(final DialogTaskContext<T> taskContext) {
        this.taskContext = taskContext;
    }

    /**
     * Commits the turn's history only when it has changed and the invoker context reports a
     * decision; every other case discards it.
     */
    private void saveHistory(final InvokerContext recipeExecContext) {
        // With no change there is nothing to keep, so the history is discarded without waiting for
        // a decision.
        if (!recipeExecContext.getHistoryManager().hasChanged()) {
            this.mLogger.trace("saveHistory() : ###### historyChanged=false ######");
            recipeExecContext.getHistoryManager().discardAll();
            return;
        }

        boolean decided = false;
        try {
            this.mLogger.trace("saveHistory() : ###### waitForDecided... ######");
            // Blocks until the context is decided. An interrupt leaves decided false, so the
            // history is discarded rather than committed.
            decided = recipeExecContext.waitForDecided();
        } catch (final InterruptedException e) {
            //nop
        }
        this.mLogger.trace("saveHistory() : ###### decided={} ######", decided);

        if (decided) {
            recipeExecContext.getHistoryManager().commitAll();
        } else {
            recipeExecContext.getHistoryManager().discardAll();
        }
    }

    /**
     * Notify start of dialog.
     */
    protected void notifyTaskOnStart() {
        this.mLogger.debug("notifyDialogTaskOnStart() enter");
        // A fresh status for each start; onStart can set an error code on it, and that code
        // decides whether the turn goes on.
        final DialogTaskStatus taskStatus = new DialogTaskStatusImpl();
        this.taskContext.getDialogTask().onStart(taskStatus);
        final SAgentErrorCode errorCode = taskStatus.getErrorCode();
        this.mLogger.debug("notifyDialogTaskOnStart() onStart() returned errorCode:{}",
                errorCode);
        // A start failure reports the end right away, and start() then stops without building
        // the invoker or starting the recipe thread.
        if (errorCode != SAgentErrorCode.NO_ERROR) {
            //executing task failed
            this.mIsStartRefused = true;
            // The refusal result has an empty presentation set and no service status, and it
            // carries whatever recipeManagerInvoker holds at this point, since start() has not
            // built one yet. notifyTaskOnEnd can be overridden, so subclasses see this end as
            // well.
            notifyTaskOnEnd(buildResult(
                    errorCode, null, createRecipeResult(new PresentationSetImpl())));
        }
        this.mLogger.debug("notifyDialogTaskOnStart() leave");
    }

    /**
     * Create RecipeManagerInvoker instance.
     * @param recipeListener
     * @param reverseInvokeHandler
     * @param loggingService
     * @param exceptionHandler
     * @param connectivityChecker
     * @return instance created RecipeManagerInvoker
     */
    protected RecipeManagerInvoker createRecipeManagerInvoker(
            final ServiceCallback recipeListener,
            final ReverseInvokeListener reverseInvokeHandler,
            final LocalClientLoggingService loggingService,
            final ExceptionHandlerSetup exceptionHandler,
            final ConnectivityChecker connectivityChecker) {
        // Reads mClientRecipeExecContext, so start() must assign that field before calling this
        // method; the log level and server access info come from the task context.
        return new RecipeManagerInvoker(
                this.mClientRecipeExecContext,
                recipeListener,
                reverseInvokeHandler,
                this.taskContext.getLogLevel(),
                loggingService,
                exceptionHandler,
                connectivityChecker,
                this.taskContext.getServerAccessInfo()
                );
    }

    /**
     * Creates recipe result.
     * @param presentationSet PresentationSet
     * @return RecipeResult
     */
    protected final RecipeResult createRecipeResult(final PresentationSet presentationSet) {
        // Couples the start time and presentations with the invoker so a later turn can read this
        // turn's settings back through DialogRecipeResultImpl.
        return new DialogRecipeResultImpl(this.mStartedTime,
                presentationSet, this.recipeManagerInvoker);
    }

    /**
     * Notify end of dialog.
     */
    protected void notifyTaskOnEnd(final T result) {
        try {
            this.mLogger.debug("notifyDialogTaskOnEnd() enter");

            synchronized (this.stateLock) {
                // Cleared before onEnd runs, so a cancel() that arrives during or after the end
                // notification returns without interrupting.
                this.mIsRunning = false;
            }

            // Blocks the caller until DialogTaskExecutor has run onEnd. If the wait is
            // interrupted, the exception is logged and dropped, and this method returns normally.
            DialogTaskExecutor.runAndWait(new Runnable() {
                @Override
                public void run() {
                    AbstractDialogTask.this.mLogger
                    .debug("notifyDialogTaskOnEnd() run enter");
                    AbstractDialogTask.this.taskContext.getDialogTask().onEnd(result);
                    AbstractDialogTask.this.mLogger
                    .debug("notifyDialogTaskOnEnd() run leave");
                }
            });

            this.mLogger.debug("notifyDialogTaskOnEnd() completed");
        } catch (final InterruptedException e) {
            this.mLogger.debug("notifyDialogTaskOnEnd() interrupted");
            // nothing to do
        } finally {
            this.mLogger.debug("notifyDialogTaskOnEnd() leave");
        }
    }

    /**
     * Subclasses wrap an error code, an optional service status and a recipe result into their own
     * result type; every end path in this class builds its result through this method.
     */
    protected abstract T buildResult(
            final SAgentErrorCode errorCode,
            final ServiceStatus serviceStatus,
            final RecipeResult recipeResult);

    /**
     * Cancels a running turn by clearing the running flag, interrupting the recipe thread and
     * resetting the invoker's dispatcher if one exists. cancel() itself reports no end.
     */
    @Override
    public final void cancel() {
        try {
            this.mLogger.debug("cancel() enter");
            synchronized (this.stateLock) {
                // The flag is checked and cleared under the lock, so of two concurrent cancels
                // only one goes on.
                if (!this.mIsRunning) {
                    this.mLogger.debug("cancel() not running");
                    return;
                }
                this.mIsRunning = false;
            }

            // An InterruptedException that this causes in the recipe thread is reported there as
            // SERVICE_INTERRUPTED_EXCEPTION.
            this.recipeThread.interrupt();
            // Null when start() was refused or has not yet reached invoker creation; in that case
            // only the interrupt is sent.
            if (this.recipeManagerInvoker != null) {
                this.mLogger.debug("cancel() mRecipeManagerInvoker.abortDispatching()");
                this.recipeManagerInvoker.resetDispatcher();
            } else {
                this.mLogger.debug(
                        "cancel() mRecipeManagerInvoker is null then skip abortDispatching()");
            }
        } finally {
            this.mLogger.debug("cancel() leave");
        }
    }

    /**
     * Runs on the caller's thread up to starting recipeThread; the dispatch itself happens on that
     * thread.
     */
    @Override
    public final void start() {
        // The check-and-set under stateLock makes a repeated start() while running return at once;
        // the refusal flag is reset for this attempt.
        synchronized (this.stateLock) {
            if (this.mIsRunning) {
                return;
            }
            this.mStartedTime = System.currentTimeMillis();
            this.mIsRunning = true;
            this.mIsStartRefused = false;
        }

        // This may end the turn and set mIsStartRefused, in which case nothing below runs and no
        // invoker or thread is created.
        notifyTaskOnStart();
        if (this.mIsStartRefused) {
            return;
        }

        final Context context = this.taskContext.getContext();
        final String packageName = this.taskContext.getClientAppInfo().getPackageName();
        final String userId = this.taskContext.getClientServiceInfo().getUserId();
        PreferenceFactory.obtain(context, packageName);
        final RecipeResult previousResult = this.taskContext.getPreviousRecipeResult();
        // A previous result must be a DialogRecipeResultImpl, or the cast throws
        // ClassCastException. Its invoker's context settings seed this turn; with no previous
        // result, the context gets null settings.
        final ContextStackHolder previousSettings = (previousResult != null) ?
                DialogRecipeResultImpl.class.cast(previousResult)
                .getRecipeManagerInvoker().getRecipeExecContext().getSettings() : null;
        // Assigned before createRecipeManagerInvoker, which reads this field.
        this.mClientRecipeExecContext = new InvokerContext(
                this.taskContext.getContext(),
                previousSettings,
                this.taskContext.getContextExecState());

        final ConnectivityChecker connectivityChecker = new ConnectivityChecker(new AppContextWrapper(context));
        final ExceptionHandlerSetup exceptionHandler = new ExceptionHandlerSetup(context, userId, this.taskContext.isDeveloper());
        // Shared per user ID and package name through LoggingServiceCache, so later turns reuse
        // the service created first, with that first call's log level and handlers.
        final LocalClientLoggingService loggingService = LoggingServiceCache.getService(this.taskContext.getLogLevel(), userId, this.taskContext.isDeveloper(), packageName, exceptionHandler, connectivityChecker, this.taskContext.getServerAccessInfo());

        // The core context must be a ReverseInvokeHandler. It is pointed at this turn's context
        // before the invoker that uses it as its reverse-invoke listener is built.
        final ReverseInvokeHandler coreInvokeHandler = (ReverseInvokeHandler) this.taskContext.getCoreContext();
        coreInvokeHandler.setClientRecipeExecContext(this.mClientRecipeExecContext);
        this.recipeManagerInvoker = createRecipeManagerInvoker(this.recipeListener, coreInvokeHandler, loggingService, exceptionHandler, connectivityChecker);
        // Started last, once recipeManagerInvoker is set, because RecipeRunnable dispatches
        // through it.
        this.recipeThread.start();
    }

    private final class RecipeListener implements ServiceCallback {

        /**
         * Packs the parcel's presentations, dialog state, recipe function info, function state and
         * response complexity into a PresentationSet, then ends the turn with NO_ERROR and no
         * service status.
         */
        @Override
        public void onPresentation(final DialogPresentationParcelable dialogPresentationParcelable) {
            final List<Presentation> presentationList = dialogPresentationParcelable.getPresentations();
            final DialogState dialogState = dialogPresentationParcelable.getDialogState();
            final RecipeFunctionInfo recipeFunctionInfo = dialogPresentationParcelable.getRecipeFunction();
            final RecipeFunctionStateInfo recipeFunctionStateInfo = dialogPresentationParcelable.getRecipeFunctionStateInfo();
            final ResponseComplexity dcl = dialogPresentationParcelable.getResponseComplexity();
            final PresentationSetImpl presentationSet = new PresentationSetImpl(
                    presentationList,
                    dialogState,
                    recipeFunctionInfo,
                    recipeFunctionStateInfo,
                    dcl);

            // Throws NullPointerException if the invoker field is not yet set, since the result
            // carries it.
            Preconditions.checkNotNull(AbstractDialogTask.this.recipeManagerInvoker);

            final RecipeResult recipeResult = createRecipeResult(presentationSet);
            final T result = buildResult(SAgentErrorCode.NO_ERROR, null, recipeResult);
            notifyTaskOnEnd(result);
        }

        /**
         * Service info is not part of a dialog turn, so this callback always throws
         * IllegalStateException.
         */
        @Override
        public void onServiceInfo(final RecipeServiceInfoRequest request,
                final RecipeServiceInfo info, final SAgentException exception,
                final ServiceStatus serviceStatus) {
            // Not expected to be called.
            Preconditions.checkState(false);
        }

        /**
         * Ends the turn with the exception's error code, the given service status and an empty
         * presentation set; a null exception throws NullPointerException.
         */
        @Override
        public void onError(final SAgentException exception, final ServiceStatus serviceStatus) {
            Preconditions.checkNotNull(exception);

            Preconditions.checkNotNull(AbstractDialogTask.this.recipeManagerInvoker);
            final RecipeResult recipeResult = createRecipeResult(new PresentationSetImpl());
            final T result = buildResult(exception.getErrorCode(), serviceStatus, recipeResult);
            notifyTaskOnEnd(result);
        }
    }

    /**
     * Body of recipeThread: it builds one request from the task context, dispatches it, and saves
     * history whatever the outcome.
     */
    private final class RecipeRunnable implements Runnable {
        final boolean disabled = false;
        @Override
        public void run() {
            try {
                AbstractDialogTask.this.mLogger.debug("RecipeRunnable#run() enter");

                final RecipeRequestFactory factory =
                        new RecipeRequestFactory(
                                AbstractDialogTask.this.taskContext.getClientAppInfo(),
                                AbstractDialogTask.this.taskContext.getClientServiceInfo());
                final SpeechRecognitionResult recognizedSentence = AbstractDialogTask.this.taskContext.getSpeechRecognitionResult();
                final Event event = AbstractDialogTask.this.taskContext.getEvent();
                final UiDoc uiDoc = AbstractDialogTask.this.taskContext.getUiDoc();

                final RecipeRequest request;
                // Input precedence is speech recognition result, then event, then UI document. For
                // example, a context holding both an event and a UiDoc sends an event request.
                if (recognizedSentence != null) {
                    // Sends every hypothesis with its confidence, the recognition engine type
                    // name, and the context's sentence and interaction IDs.
                    request = factory.createSentenceRequest(
                            recognizedSentence.getSentences(),
                            recognizedSentence.getConfidences(),
                            false,
                            AbstractDialogTask.this.taskContext.getSentenceUniqueId(),
                            AbstractDialogTask.this.taskContext.getSpeechRecognitionResult().
                            getSpeechRecognitionEngineType().name(),
                            AbstractDialogTask.this.taskContext.getInteractionId());
                } else if (event != null) {
                    request = factory.createEventRequest(event,
                            AbstractDialogTask.this.taskContext.getSentenceUniqueId(),
                            AbstractDialogTask.this.taskContext.getInteractionId());
                 } else if (uiDoc != null) {
                    request = factory.createUiDocRequest(uiDoc,
                            AbstractDialogTask.this.taskContext.getSentenceUniqueId(),
                            AbstractDialogTask.this.taskContext.getInteractionId());
                } else {
                    request = null;
                }
                // With no input at all this throws NullPointerException out of run(); only the
                // finally block still runs.
                Preconditions.checkNotNull(request);
                // Outcomes come back through recipeListener, which start() handed to the invoker.
                AbstractDialogTask.this.recipeManagerInvoker.startDispatching(
                         request, AbstractDialogTask.this.taskContext.getLogLevel());

            } catch (final InterruptedException e) {
                // Reached when the thread is interrupted, for example by cancel(); the end is
                // reported as SERVICE_INTERRUPTED_EXCEPTION with an empty presentation set.
                AbstractDialogTask.this.mLogger.debug("RecipeRunnable#run() interrupted");
                final RecipeResult recipeResult = createRecipeResult(new PresentationSetImpl());
                final T result = buildResult(SAgentErrorCode.SERVICE_INTERRUPTED_EXCEPTION, null, recipeResult);
                notifyTaskOnEnd(result);
            } finally {
                // Save dialog execution context to history.
                saveHistory(AbstractDialogTask.this.mClientRecipeExecContext);
                AbstractDialogTask.this.mLogger.debug("RecipeRunnable#run() leave");
            }
        }
    }
}
