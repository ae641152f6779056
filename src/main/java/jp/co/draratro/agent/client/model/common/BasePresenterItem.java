/*
 * Plays presenter work items one at a time and blocks the caller until each finishes or times out.
 * Each item runs on its own single-thread executor. The worker starts speech through
 * SpeechPresentationPlayer, a resource sound through a MediaPlayer, or a custom runnable, then
 * waits on a one-count latch for at most one minute. The latch is released by the utterance
 * callback, the MediaPlayer completion listener, or right after the runnable returns.
 * doPresenterWorkItems passes each item's result code on to the next item, stops at the first code
 * other than NO_ERROR, and reports the final code to the listener. createPresenterTtsWorkItem
 * builds the speech items from Presentation messages.
 */
package jp.co.draratro.agent.client.model.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.common.util.common.ValueHolder;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;
import com.draratro.csx.sagent.recipe.common.presentation.implement.SpeechPresentationMessage;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngine;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngineNotSelectedException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSelectEngineInProgessException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSynthesisException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExUnsupportedLocaleException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechEngineSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.co.draratro.agent.client.audio.bt.HeadsetAudioController;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationContext;
import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.config.ConfigModel;
import jp.co.draratro.agent.client.model.dialog.PresenterParam;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterCustomWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterSoundWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterTtsWorkItem;
import jp.co.draratro.agent.client.model.dialog.presenter.work_item.PresenterWorkItem;
import jp.co.draratro.agent.client.model.media_player.SpeechPresentationPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract class of Presenter item.
 */
public abstract class BasePresenterItem implements PresenterItem, SpeechPresentationPlayer.DoPresentationCallbacks,
        SpeechPresentationPlayer.SpeakMessageCallbacks {

    private final Logger mLogger;
    private final Context mContext;
    private final HeadsetAudioController mBtManager;
    /**
     * Non-null only while a sound item is running; the finally block of doPresenterWorkItem resets
     * it, releases it and sets it back to null.
     */
    private MediaPlayer mMediaPlayer;
    private SpeechPresentationPlayer mSpeechPresentationPlayerImpl;

    /**
     * Creates the item from the given presenter parameters.
     *
     * @param presenterParam the parameters providing the context, managers and models.
     */
    public BasePresenterItem(final PresenterParam presenterParam) {
        this.mLogger = LoggerFactory.getLogger(BasePresenterItem.class.getSimpleName());
        Preconditions.checkNotNull(presenterParam);
        this.mContext = presenterParam.getContext();
        final TextToSpeechEngineSelector textToSpeechExSelector = presenterParam.getTextToSpeechExManager();
        this.mBtManager = presenterParam.getBtManager();
        // Cast without a check, so the CONFIG model must be a ConfigModel or the constructor
        // throws ClassCastException.
        final ConfigModel configModel = (ConfigModel) presenterParam.getModel(ModelType.CONFIG);
        this.mSpeechPresentationPlayerImpl = new SpeechPresentationPlayer(
                this.mContext, configModel, textToSpeechExSelector, this.mBtManager);
    }

    /**
     * Performs Do Presentation with the PresenterWorkItem. This method will be blocked until Do Presentation is completed.
     *
     * @param presentationContext the PresentationContext of this turn.
     * @param workItem the PresenterWorkItem to perform Do Presentation.
     * @param initErrorCode the initial SAgentErrorCode of the current Do Presentation.
     *
     * @return The execution result in SAgentErrorCode.
     *
     * @throws InterruptedException if the current thread is interrupted during waiting the response.
     */
    private SAgentErrorCode doPresenterWorkItem(final PresentationContext presentationContext, final PresenterWorkItem workItem,
                                                final SAgentErrorCode initErrorCode) throws InterruptedException {
        this.mLogger.debug("doPresenterWorkItem(workItem:{}, initErrorCode:{}) enter", workItem, initErrorCode);
        // Starts with the code passed in, and is only ever replaced with SERVICE_TIMEOUT, so a
        // successful item returns its input code unchanged.
        final ValueHolder<SAgentErrorCode> reErrorCode =
                new ValueHolder<SAgentErrorCode>(initErrorCode);
        // A new executor for each item is shut down in the finally block, so no worker thread
        // outlives the call.
        final ExecutorService service = Executors.newSingleThreadExecutor();
        // A count of one means the first countDown releases the wait; any later countDown calls
        // have no effect.
        final CountDownLatch latch = new CountDownLatch(1);
        final Future<SAgentErrorCode> future = service.submit(new Callable<SAgentErrorCode>() {

            @Override
            public SAgentErrorCode call() throws TextToSpeechExEngineNotSelectedException, TextToSpeechExLanguageDataMissingException,
                    TextToSpeechExSelectEngineInProgessException, TextToSpeechExSynthesisException, TextToSpeechExUnsupportedLocaleException,
                    InterruptedException {
                try {
                    BasePresenterItem.this.mLogger.debug("doPresenterWorkItem(workItem:{}, initErrorCode:{}) call enter", workItem, initErrorCode);
                    if (workItem instanceof PresenterTtsWorkItem) {
                        final PresenterTtsWorkItem ttsWorkItem = (PresenterTtsWorkItem) workItem;
                        // Counting down here makes the wait below return at once for a blank
                        // sentence.
                        if (StringUtils.isBlank(ttsWorkItem.getSentence())) {
                            // Nothing to speak.
                            latch.countDown();
                        }
                        final TextToSpeechExEngine.UtteranceCompletedCallback utteranceCompletedCallback = new TextToSpeechExEngine.UtteranceCompletedCallback() {

                            @Override
                            public void onUtteranceCompleted(final String utteranceId) {
                                latch.countDown();
                            }
                        };
                        // The latch and callback go to the speech player, and the utterance
                        // callback releases the latch when speech ends.
                        BasePresenterItem.this.executeDoPresentationCallBacks(presentationContext, ttsWorkItem, latch, utteranceCompletedCallback);
                    } else if (workItem instanceof PresenterSoundWorkItem) {
                        final PresenterSoundWorkItem soundWorkItem = (PresenterSoundWorkItem) workItem;
                        // Kept in a field so that the caller's finally block can release it after
                        // the worker ends or is interrupted.
                        BasePresenterItem.this.mMediaPlayer = new MediaPlayer();
                        try {
                            final Uri uri = Uri.parse("android.resource://" + BasePresenterItem.this.mContext.getPackageName() + "/"
                                    + soundWorkItem.getResourceId());
                            BasePresenterItem.this.mMediaPlayer.setDataSource(BasePresenterItem.this.mContext, uri);
                            BasePresenterItem.this.mMediaPlayer.setAudioStreamType(BasePresenterItem.this.mBtManager.getDeviceState());
                            // prepare is synchronous, and the completion listener is attached
                            // before start, so the completion event cannot be missed.
                            BasePresenterItem.this.mMediaPlayer.prepare();
                            BasePresenterItem.this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(final MediaPlayer mp) {
                                    latch.countDown();
                                }
                            });
                            BasePresenterItem.this.mMediaPlayer.start();
                        } catch (final IOException e) {
                            BasePresenterItem.this.mLogger.debug("doPresenterWorkItem() call {}:{}", e.getClass().getSimpleName(), e.getMessage());
                            // Releasing the latch on an IOException ends the item at once with its
                            // incoming code, instead of waiting out the one-minute timeout.
                            latch.countDown();
                        }
                    } else if (workItem instanceof PresenterCustomWorkItem) {
                        final PresenterCustomWorkItem customWorkItem = (PresenterCustomWorkItem) workItem;
                        // The runnable runs on the worker thread, and the latch is released only
                        // after it returns.
                        customWorkItem.getPresenterRunnable().run();
                        latch.countDown();
                    }
                    // If nothing releases the latch within one minute the result becomes
                    // SERVICE_TIMEOUT. An item of a type not handled above never releases the
                    // latch, so it always times out after 60 seconds.
                    if (!latch.await(1, TimeUnit.MINUTES)) {
                        reErrorCode.setValue(SAgentErrorCode.SERVICE_TIMEOUT);
                    }
                    return reErrorCode.getValue();
                } catch (final Exception e) {
                    BasePresenterItem.this.mLogger.debug("doPresenterWorkItem() call {} cause:{}", e.getClass().getSimpleName(),
                            e.getCause() != null ? e.getCause().getClass().getSimpleName() : "");
                    // The rethrown exception reaches the caller wrapped in an ExecutionException
                    // from future.get.
                    throw e;
                } finally {
                    BasePresenterItem.this.mLogger.debug("doPresenterWorkItem() call leave");
                }
            }
        });
        try {
            // Blocks the calling thread until the worker returns or throws.
            return future.get();
        } catch (final InterruptedException e) {
            this.mLogger.debug("doPresenterWorkItem() interrupted then future.cancel(true)");
            // cancel(true) interrupts the worker so that it stops waiting on the latch before the
            // interruption is passed up.
            future.cancel(true);
            throw e;
        } catch (final ExecutionException e) {
            final Throwable cause = e.getCause();
            this.mLogger.debug("doPresenterWorkItem() catch ExecutionException, throw RuntimeException({})", cause);
            // The checked cause is wrapped in an unchecked exception, so synthesis failures leave
            // this method as a RuntimeException.
            throw new RuntimeException(e.getCause());
        } finally {
            // Runs on every exit path: the worker is interrupted, any speech is stopped, and the
            // sound player is reset, released and cleared.
            service.shutdownNow();
            this.mSpeechPresentationPlayerImpl.stopSpeak();
            if (this.mMediaPlayer != null) {
                this.mMediaPlayer.reset();
                this.mMediaPlayer.release();
                this.mMediaPlayer = null;
            }
            this.mLogger.debug("doPresenterWorkItem() leave");
        }
    }

    /**
     * Sets the presentation context on the speech presentation player.
     *
     * @param presentationContext the PresentationContext of this turn.
     */
    private void initLiveMediaPlayer(final PresentationContext presentationContext) {
        // Sets this turn's context on the player before each speech item is spoken.
        this.mSpeechPresentationPlayerImpl.setPresentationContext(presentationContext);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void notifyDoPresentationComplete() {
        // Do nothing
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void notifySpeakMessageComplete() {
        // Do nothing
    }

    /**
     * Create List of PresenterWorkItem from Presentation.
     *
     * @param presentations the list of presentation pojos.
     * @return PresenterWorkItem list.
     */
    protected List<PresenterWorkItem> createPresenterTtsWorkItem(final List<Presentation> presentations) {
        // Null presentations and null or remark messages are skipped, as are messages with a blank
        // sentence and no message key. A message that has a key but a null sentence gets "" as its
        // sentence, so a message with sentence null and a key yields one item with an empty
        // sentence.
        final List<PresenterWorkItem> workItems = new ArrayList<PresenterWorkItem>();

        for (final Presentation presentation : presentations) {
            if (presentation == null) {
                continue;
            }
            for (final SpeechPresentationMessage message : presentation.getMessages()) {
                if (message == null || message.isRemarks()) {
                    continue;
                }
                String sentence = message.getSentence();
                final MessageKey messageKey = message.getMessageKey();
                if (StringUtils.isBlank(sentence) && messageKey == null) {
                    continue;
                }
                if (sentence == null) {
                    sentence = "";
                }
                final PresenterTtsWorkItem workItem = new PresenterTtsWorkItem(sentence);
                workItem.setMessageKey(message.getMessageKey());
                workItems.add(workItem);
            }
        }
        return workItems;
    }

    /**
     * Performs Do Presentation with the list of PresenterWorkItem.
     *
     * @param presentationContext the PresentationContext of this turn.
     * @param workItems            the list of PresenterWorkItem to perform all Do Presentation.
     * @param listener             the PresenterItemListener to respond the execution result.
     *
     * @throws InterruptedException if the current thread is interrupted during Do Presentation.
     */
    protected void doPresenterWorkItems(final PresentationContext presentationContext, final List<PresenterWorkItem> workItems,
                                        final PresenterItemListener listener) throws InterruptedException {
        // Starts from NO_ERROR, so an empty list reports NO_ERROR. If a later item returns, say,
        // SERVICE_TIMEOUT, the loop stops and that code is reported. An InterruptedException or a
        // RuntimeException from an item leaves the method before the listener is called.
        this.mLogger.debug("doPresenterWorkItems(workItems.size():{}) enter", workItems.size());
        SAgentErrorCode errorCode = SAgentErrorCode.NO_ERROR;
        for (final PresenterWorkItem workItem : workItems) {
            errorCode = this.doPresenterWorkItem(presentationContext, workItem, errorCode);
            if (errorCode != SAgentErrorCode.NO_ERROR) {
                break;
            }
        }
        listener.onCompletedPresentation(errorCode);
        this.mLogger.debug("doPresenterWorkItems() leave");
    }

    /**
     * Execute Do Presentation function.
     *
     * @param presentationContext the PresentationContext of this turn.
     * @param workItem the PresenterTtsWorkItem of the current turn.
     * @param latch                The CountDownLatch to lock the process.
     * @param utteranceCompletedCallback The callback to unlock.
     * @throws TextToSpeechExEngineNotSelectedException if no synthesis engine was selected yet.
     * @throws TextToSpeechExLanguageDataMissingException if the language data is missing.
     * @throws TextToSpeechExSelectEngineInProgessException if engine selection is in progress.
     * @throws TextToSpeechExSynthesisException if failed to synthesize the text.
     * @throws TextToSpeechExUnsupportedLocaleException the locale is not supported by the engine.
     * @throws InterruptedException if the current thread is interrupted during waiting the response.
     */
    public void executeDoPresentationCallBacks(final PresentationContext presentationContext, final PresenterTtsWorkItem workItem,
                                               final CountDownLatch latch, final TextToSpeechExEngine.UtteranceCompletedCallback utteranceCompletedCallback)
            throws TextToSpeechExEngineNotSelectedException, TextToSpeechExLanguageDataMissingException, TextToSpeechExSelectEngineInProgessException,
            TextToSpeechExSynthesisException, TextToSpeechExUnsupportedLocaleException, InterruptedException {
        // The order matters: the presentation context and the callbacks must be set on the player
        // before speakDoPresentationWorkItem starts, which is given the latch it may release.
        this.initLiveMediaPlayer(presentationContext);
        this.mSpeechPresentationPlayerImpl.setDoPresentationMessageCallbacks(this);
        this.mSpeechPresentationPlayerImpl.speakDoPresentationWorkItem(workItem, latch, utteranceCompletedCallback);
    }
}
