/*
 * Wraps DialogConductorManager so that each overridden entry point, including
 * runQueuedInteraction, calls the matching superclass method only from inside a Runnable handed to
 * DialogTaskExecutor.execute. The listener factories first build the superclass listener and then
 * return a wrapper that forwards each background, partial-result and conduct callback through the
 * same executor. Prepare callbacks are the exception: their wrapping is left to
 * PrepareListenerMainAsync. Because callers only submit work here, the calling-thread check of the
 * base class is overridden as a no-op, so these methods may be called from any thread.
 */
package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.ServiceStatus;

import java.util.UUID;

import jp.co.draratro.agent.client.dialog.api.listener.DialogTaskExecutor;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;
import jp.co.draratro.agent.client.speech.recognition.SpeechRecognitionResult;
import jp.co.draratro.agent.client.model.dialog.PresentationParam;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.InteractionWithPartial;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareListener;
import jp.co.draratro.agent.client.model.dialog.arbitrator.interaction.PrepareListenerMainAsync;
import jp.co.draratro.agent.client.model.media_player.SpeakParam;

/**
 * A dialog conductor manager that hands every call and every listener callback to DialogTaskExecutor.
 */
public class DialogConductorManagerMainSync extends DialogConductorManager {

    /**
     * Creates a dialog conductor manager.
     *
     * @param context         The context.
     * @param dialogConductorParam The param for dialog conductor.
     */
    public DialogConductorManagerMainSync(final Context context, final DialogConductorParam dialogConductorParam) {
        // Passes true as the base class's third constructor argument; its effect is defined in
        // DialogConductorManager, not in this subclass.
        super(context, dialogConductorParam, true);
    }

    @Override
    public void cancel(final boolean soundEffects, final boolean keepHeadsetAudioConnection) {
        // The arguments are captured as final locals, so the Runnable forwards the values given at
        // call time even if it runs later.
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The qualified super is required here. Inside the anonymous Runnable a plain
                // super would name Object. Calling cancel on this would re-enter this override and
                // submit another Runnable each time, never reaching the base logic. Every other
                // forwarding call below relies on the same form.
                DialogConductorManagerMainSync.super.cancel(soundEffects, keepHeadsetAudioConnection);
            }
        });
    }

    @Override
    public void continueInteraction(final UUID speechRecognitionId) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.continueInteraction(speechRecognitionId);
            }
        });
    }

    @Override
    protected DialogConductBgListener createDialogConductBgListener(InteractionWithPartial partial, SpeechRecognitionResult speechRecognitionResult) {
        // The base listener is built first, with the same partial and recognition result, so the
        // returned wrapper changes only how its callbacks are dispatched, not what they do.
        final DialogConductBgListener base = super.createDialogConductBgListener(partial, speechRecognitionResult);
        return new DialogConductBgListener() {
            @Override
            public void onRecipeBackgroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
                // Start and end notices are each submitted as a separate Runnable, in the order
                // the callbacks arrive at this wrapper.
                DialogTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        base.onRecipeBackgroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
                    }
                });
            }

            @Override
            public void onRecipeBackgroundDialogTaskStart() {
                DialogTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        base.onRecipeBackgroundDialogTaskStart();
                    }
                });
            }
        };
    }

    @Override
    protected DialogConductListener createMyDialogConductListener() {
        final DialogConductListener base = super.createMyDialogConductListener();
        // If the base class returns null, checkNotNull in AsyncDialogConductListener throws
        // NullPointerException here, when the listener is created, rather than at its first
        // callback.
        return new AsyncDialogConductListener(base);
    }

    @Override
    protected PartialResultListener createPartialResultListener() {
        final PartialResultListener base = super.createPartialResultListener();
        // Each partial result becomes its own task, so a burst of partial results submits one
        // Runnable per result to the executor.
        return new PartialResultListener() {
            @Override
            public void onPartialResult(final SpeechRecognitionResult speechRecognizerResult) {
                DialogTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        base.onPartialResult(speechRecognizerResult);
                    }
                });
            }
        };
    }

    @Override
    protected PrepareListener createPrepareListener() {
        // Unlike the other factories, no inline wrapper is built here; how prepare callbacks are
        // dispatched is decided by PrepareListenerMainAsync.
        return new PrepareListenerMainAsync(super.createPrepareListener());
    }

    @Override
    public void putSentence(final String sentence) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.putSentence(sentence);
            }
        });
    }

    @Override
    public void putSentenceOnBackground(final String sentence, final DialogConductBgListener dialogConductBgListener) {
        // The supplied dialogConductBgListener is passed to the base method as given; it is not
        // wrapped by createDialogConductBgListener in this method.
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.putSentenceOnBackground(sentence, dialogConductBgListener);
            }
        });
    }

    @Override
    public void putUiDoc(final UiDoc uiDoc) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.putUiDoc(uiDoc);
            }
        });
    }

    @Override
    protected void runQueuedInteraction() {
        // Because this protected hook is overridden, every call to it is dispatched here by Java's
        // virtual dispatch, including any call from DialogConductorManager itself. That means
        // queued interactions are also started through the executor rather than inline.
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.runQueuedInteraction();
            }
        });
    }

    @Override
    public void start(final boolean forceDisableStartingVoice) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.start(forceDisableStartingVoice);
            }
        });
    }

    @Override
    public void startEvent(final Event event) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.startEvent(event);
            }
        });
    }

    @Override
    public void startEventOnBackground(final Event event, final DialogConductBgListener dialogConductBgListener) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.startEventOnBackground(event, dialogConductBgListener);
            }
        });
    }

    @Override
    public void startPresentation(final PresentationParam presentationParam) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.startPresentation(presentationParam);
            }
        });
    }

    @Override
    public void startPresentationOnForeground(final RecipeResult recipeResult) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.startPresentationOnForeground(recipeResult);
            }
        });
    }

    @Override
    public void startSpeak(final SpeakParam speakParam, final boolean dialogFlow) {
        DialogTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DialogConductorManagerMainSync.super.startSpeak(speakParam, dialogFlow);
            }
        });
    }

    @Override
    public void stop() {
        // stop is queued like the other entries, so a stop called after start on the same thread
        // is submitted to the executor after the start task.
        DialogTaskExecutor.execute(new Runnable() {
                                 @Override
                                 public void run() {
                                     DialogConductorManagerMainSync.super.stop();
                                 }
                             }
        );
    }

    /**
     * Overridden as a no-op so that the thread check named here never throws for this manager.
     * Every entry point only submits a Runnable, which lets callers use any thread.
     */
    @Override
    protected void throwIfNotCalledOnPredefinedThread() {
        // do nothing to allow from anywhere.
    }

    /**
     * Decorator that holds the superclass conduct listener in mBase. Each callback is forwarded
     * unchanged inside a Runnable given to DialogTaskExecutor.execute, so the wrapper adds
     * dispatch but no logic of its own.
     */
    private final class AsyncDialogConductListener implements DialogConductListener {
        private final DialogConductListener mBase;

        private AsyncDialogConductListener(final DialogConductListener base) {
            super();
            // A null base fails at construction with NullPointerException, so mBase is non-null in
            // every callback below.
            mBase = Preconditions.checkNotNull(base);
        }

        @Override
        public void onDialogConductorInitialized() {
            DialogTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBase.onDialogConductorInitialized();
                }
            });
        }

        @Override
        public void onPresentationForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
            DialogTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBase.onPresentationForegroundDialogTaskEnd(errorCode, recipeResult);
                }
            });
        }

        @Override
        public void onPresentationForegroundDialogTaskEndForSummaryInfo(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
            DialogTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBase.onPresentationForegroundDialogTaskEndForSummaryInfo(errorCode, recipeResult);
                }
            });
        }

        @Override
        public void onPresentationForegroundDialogTaskStart(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
            DialogTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBase.onPresentationForegroundDialogTaskStart(errorCode, recipeResult);
                }
            });
        }

        @Override
        public void onPresentationForegroundDialogTaskStartForSummaryInfo(final SAgentErrorCode errorCode, final RecipeResult recipeResult) {
            DialogTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBase.onPresentationForegroundDialogTaskStartForSummaryInfo(errorCode, recipeResult);
                }
            });
        }

        @Override
        public void onRecipeForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final ServiceStatus serviceStatus, final RecipeResult recipeResult) {
            DialogTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBase.onRecipeForegroundDialogTaskEnd(errorCode, serviceStatus, recipeResult);
                }
            });
        }

        @Override
        public void onRecipeForegroundDialogTaskStart() {
            DialogTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBase.onRecipeForegroundDialogTaskStart();
                }
            });
        }

        @Override
        public void onSpeechRecognitionForegroundDialogTaskEnd(final SAgentErrorCode errorCode, final RecipeResult previousRecipeResult, final SpeechRecognitionResult speechRecognitionResult) {
            // previousRecipeResult and speechRecognitionResult reach mBase as the same references
            // that were captured; the wrapper neither copies nor checks them before forwarding.
            DialogTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBase.onSpeechRecognitionForegroundDialogTaskEnd(errorCode, previousRecipeResult, speechRecognitionResult);
                }
            });
        }

        @Override
        public void onSpeechRecognitionForegroundDialogTaskStart() {
            DialogTaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    mBase.onSpeechRecognitionForegroundDialogTaskStart();
                }
            });
        }
    }
}
