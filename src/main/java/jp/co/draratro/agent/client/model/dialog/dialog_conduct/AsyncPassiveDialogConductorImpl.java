/*
 * Runs a passive dialog conductor's operations on its own background thread. Each overridden entry
 * point captures its arguments, posts a Runnable to a Handler on a HandlerThread started in the
 * constructor, and returns at once; the Runnable then calls the superclass version. A
 * HandlerThread's looper handles one message at a time in posting order, so the superclass
 * receives the calls one by one, in the order they were made. close() stops the looper, waits for
 * the thread to end, and then runs the superclass close. Superclass methods that are not
 * overridden here run directly on the caller's thread.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.draratro.csx.sagent.client.service.lib.net.ServerUrlProvider;
import com.draratro.csx.sagent.client.service.lib.recipe_manager_invoker.ExecutionState;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.util.common.ClientAppInfo;
import com.draratro.csx.sagent.util.common.ClientServiceInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import jp.co.draratro.agent.client.apps.MessageManagerHolder;
import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionListener;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.ModelProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 内容はPassiveDialogConductorImplと同等だが、内部処理がHandler/HandlerThreadによって行われる。
 */
public class AsyncPassiveDialogConductorImpl extends PassiveDialogConductorImpl {

    private final Logger mLogger = LoggerFactory.getLogger(AsyncPassiveDialogConductorImpl.class.getSimpleName());
    /**
     * The thread is named after the runtime class, so a subclass's thread carries the subclass
     * name. It is created here but started only in the constructor.
     */
    private final HandlerThread mHandlerThread = new HandlerThread(this.getClass().getSimpleName());
    private final Handler mHandler;

    public AsyncPassiveDialogConductorImpl(final Context context,
                                           final MessageManagerHolder messageManagerHolder,
                                           final ModelProvider modelProvider,
                                           final HeadsetAudioController headsetAudioController,
                                           final DialogConductListener listener) {
        // Field initializers, including the HandlerThread, run only after this call returns, so
        // the superclass constructor runs on the caller's thread before any handler exists.
        super(context, messageManagerHolder, modelProvider, headsetAudioController, listener);

        // The thread must be started before getLooper; on a thread that has not started, getLooper
        // returns null and no Handler could be bound.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }


    @Override
    public void cancelRecipeBackgroundDialogTask(final ExecutionState contextExecState) {
        // Only the request is queued here. The cancellation runs later on the handler thread,
        // after any start calls posted before it, so a cancel issued right after a start reaches
        // the superclass after that start.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches the superclass version; an unqualified call
                // here would come back to this override and post again without end.
                AsyncPassiveDialogConductorImpl.super.cancelRecipeBackgroundDialogTask(contextExecState);
            }
        });
    }

    @Override
    public void close() {
        // quit ends the looper without running messages still in its queue, so calls posted but
        // not yet run are dropped.
        mHandlerThread.quit();
        try {
            // Waiting for the thread means any superclass method already running on it finishes
            // before super.close() starts.
            mHandlerThread.join();
        } catch (InterruptedException e) {
            // On interruption the stack trace is printed and close goes on to super.close()
            // without waiting any longer.
            e.printStackTrace(); // TODO ロギング
        }
        super.close();
    }

    @Override
    public void setClientAppInfo(final ClientAppInfo clientAppInfo) {
        // Setters are queued like tasks, so a setting takes effect only for calls posted after it;
        // a start posted earlier still runs with the old value.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.setClientAppInfo(clientAppInfo);
            }
        });
    }

    @Override
    public void setClientServiceInfo(final ClientServiceInfo clientServiceInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.setClientServiceInfo(clientServiceInfo);
            }
        });

    }

    @Override
    public void setIsDeveloper(final boolean isDeveloper) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.setIsDeveloper(isDeveloper);
            }
        });
    }

    @Override
    public void setLogLevel(final int logLevel) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.setLogLevel(logLevel);
            }
        });
    }

    @Override
    public void setServerAccessInfo(final ServerUrlProvider serverAccessInfo) {
        // The server access info is passed by reference, and nothing here copies it before the
        // Runnable runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.setServerAccessInfo(serverAccessInfo);
            }
        });
    }

    @Override
    public void startErrorPresentationForegroundDialogTask(final SAgentErrorCode errorCode) {
        // The error presentation is queued behind any tasks already posted, so it starts only
        // after they have been handed to the superclass.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startErrorPresentationForegroundDialogTask(errorCode);
            }
        });
    }

    @Override
    public void startPresentationForegroundDialogTask(final RecipeResult previousRecipeResult) {
        // previousRecipeResult is captured by reference, so any change the caller makes to it
        // before the Runnable runs is seen by the superclass.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startPresentationForegroundDialogTask(previousRecipeResult);
            }
        });
    }

    @Override
    public void startPresentationForegroundDialogTaskForSummaryInfo(final RecipeResult previousRecipeResult) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startPresentationForegroundDialogTaskForSummaryInfo(previousRecipeResult);
            }
        });
    }

    @Override
    public void startRecipeBackgroundDialogTask(final ExecutionState contextExecState,
            final InteractionRecipeParams interactionRecipeParams,
            final RecipeResult previousRecipeResult,
            final Event event,
            final DialogConductBgListener dialogConductBgListener) {
        // Both background-task overloads share a queue with cancelRecipeBackgroundDialogTask, so a
        // start and a later cancel for the same execution state reach the superclass in that
        // order.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startRecipeBackgroundDialogTask(contextExecState,
                        interactionRecipeParams, previousRecipeResult, event,
                        dialogConductBgListener);
            }
        });
    }

    @Override
    public void startRecipeBackgroundDialogTask(final ExecutionState contextExecState,
            final InteractionRecipeParams interactionRecipeParams,
            final RecipeResult previousRecipeResult,
            final SpeechRecognitionResult speechRecognitionResult,
            final DialogConductBgListener dialogConductBgListener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startRecipeBackgroundDialogTask(contextExecState,
                        interactionRecipeParams, previousRecipeResult, speechRecognitionResult,
                        dialogConductBgListener);
            }
        });
    }

    @Override
    public void startRecipeForegroundDialogTask(final InteractionRecipeParams interactionRecipeParams,
            final RecipeResult previousRecipeResult,
            final Event event) {
        // The UiDoc overloads of the foreground and background start methods are not overridden
        // here. They run at once on the caller's thread and can reach the superclass before
        // earlier calls that are still queued.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startRecipeForegroundDialogTask(interactionRecipeParams,
                        previousRecipeResult, event);
            }
        });
    }

    @Override
    public void startRecipeForegroundDialogTask(final InteractionRecipeParams interactionRecipeParams,
            final RecipeResult previousRecipeResult,
            final SpeechRecognitionResult speechRecognitionResult) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startRecipeForegroundDialogTask(interactionRecipeParams,
                        previousRecipeResult, speechRecognitionResult);
            }
        });
    }

    @Override
    public void startSpeechRecognitionForegroundDialogTask(final RecipeResult previousRecipeResult,
                                                           final ResponseComplexity responseComplexity,
                                                           final boolean speechRecognitionStartingVoiceEnabled,
                                                           final SpeechRecognitionListener speechRecognitionListener) {
        // The recognition listener is handed to the superclass only when the Runnable runs, not
        // when this method returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AsyncPassiveDialogConductorImpl.super.startSpeechRecognitionForegroundDialogTask(previousRecipeResult,
                        responseComplexity, speechRecognitionStartingVoiceEnabled,
                        speechRecognitionListener);
            }
        });
    }
}
