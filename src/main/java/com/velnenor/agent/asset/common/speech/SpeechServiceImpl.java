/*
 * Turns a list of speech sources into audio in two phases that run one at a time on a private
 * single-thread executor. Preparation synthesizes each text source to a numbered file in a cache
 * directory and collects playable sources into preparedElements. Execution, started by stop, plays
 * those sources in order and sleeps for duration sources. The public calls submit a task and block
 * until it finishes, so they must not run on the Android main thread. A new preparation cancels
 * both pending phases, while a new execution cancels only a pending execution, and close cancels
 * work, shuts the executor down and releases synthesizer, player and engine selector.
 */
package com.velnenor.agent.asset.common.speech;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.speech.player.SpeechPlayer;
import com.velnenor.agent.asset.common.speech.player.SpeechPlayerException;
import com.velnenor.agent.asset.common.speech.player.SpeechPlayerFactory;
import com.velnenor.agent.asset.common.speech.player.source.SpeechDataSourceFile;
import com.velnenor.agent.asset.common.speech.player.source.SpeechDataSourceResource;
import com.velnenor.agent.asset.common.speech.service.SpeechParameters;
import com.velnenor.agent.asset.common.speech.service.SpeechService;
import com.velnenor.agent.asset.common.speech.service.SpeechServiceException;
import com.velnenor.agent.asset.common.speech.service.source.SpeechDurationSource;
import com.velnenor.agent.asset.common.speech.service.source.SpeechFileSource;
import com.velnenor.agent.asset.common.speech.service.source.SpeechResourceSource;
import com.velnenor.agent.asset.common.speech.service.source.SpeechSource;
import com.velnenor.agent.asset.common.speech.service.source.SpeechTextSource;
import com.velnenor.agent.asset.common.speech.synthesizer.SpeechSynthesizer;
import com.velnenor.agent.asset.common.speech.synthesizer.SpeechSynthesizerException;
import com.velnenor.agent.asset.common.speech.synthesizer.SpeechSynthesizerFactory;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechEngineSelector;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 音声応答、音声読み上げの基本処理を行うクラス.
 */
public class SpeechServiceImpl implements SpeechService {

    private final Logger mLogger = LoggerFactory.getLogger(SpeechServiceImpl.class);

    /**
     * Engine selector that the synthesizer is built on and that preparation queries for the engine
     * type when converting parameters; closed last in close().
     */
    private final TextToSpeechEngineSelector mTextToSpeechExManager;

    private final AudioManager mAudioManager;

    /**
     * Output of preparation and input of execution; touched only by executor tasks, which run one
     * at a time on the single worker thread.
     */
    private final List<SpeechSource> preparedElements = new ArrayList<>();

    /**
     * Holds the synthesized text files, named 0, 1, 2 and so on by text position; reset() empties
     * it at the start of each preparation.
     */
    private final File cacheDir;

    private final SpeechSynthesizer synthesizer;

    private final SpeechPlayer player;

    private final TextToSpeechExSpeakParamConverter paramConverter;

    private final String language;

    private final String mAreForTtsEngine;

    /**
     * Guards prepareFuture and executeFuture so that cancel-then-submit happens as one step for
     * callers on different threads.
     */
    private final Object lock = new Object();

    /**
     * Single worker thread, so preparation and execution tasks never overlap and run in submission
     * order.
     */
    private final ExecutorService mExecutorService;

    /**
     * Most recent preparation task, cancelled before any new preparation is submitted and by
     * cancelSpeak.
     */
    private Future<Void> prepareFuture;

    private Future<Void> executeFuture;

    /**
     * Cancels with interruption, so a running preparation is interrupted and a queued one never
     * starts; a finished future is unaffected. Callers hold lock.
     */
    private void cancelPrepareSpeak() {
        if (prepareFuture != null) {
            mLogger.trace("cancelPrepareSpeak() previous mFutureForPrepareSpeak.cancel()");
            prepareFuture.cancel(true);
        }
    }

    private void cancelExecuteSpeak() {
        if (executeFuture != null) {
            mLogger.trace("cancelExecuteSpeak() previous mFutureForExecuteSpeak.cancel()");
            executeFuture.cancel(true);
        }
    }

    /**
     * Best effort: a null listing from listFiles is skipped, and a file that fails to delete is
     * only logged.
     */
    private void deleteAllCacheFiles() {
        final File[] cacheFiles = cacheDir.listFiles();
        if (cacheFiles != null) {
            for (File file : cacheFiles) {
                if (!file.delete()) {
                    mLogger.debug("deleteAllCacheFiles() delete failed {}", file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Guards the blocking public calls; Looper.myLooper() is null on plain threads, which passes
     * the check.
     */
    private static void checkNotMainThread() {
        Preconditions.checkState(Looper.myLooper() != Looper.getMainLooper(),
                "Don't call on the main thread");
    }

    /**
     * Swallows IOException so close() goes on releasing the remaining resources.
     */
    private void closeQuietly(final Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Runs on the worker thread at the start of each preparation, clearing both the cache files
     * and the list that refers to them.
     */
    private void reset() {
        mLogger.trace("reset() enter");
        deleteAllCacheFiles();
        preparedElements.clear();
        mLogger.trace("reset() leave");
    }

    /**
     * Package-private and built through SpeechServiceFactory; creates the cache directory if
     * needed, logging only if that fails, then the engine selector, synthesizer, player and worker
     * thread.
     */
    SpeechServiceImpl(final Context context,
                      final String dataRootDirName,
                      final String userDataRootDirName,
                      final String language,
                      final String areForTtsEngine,
                      final boolean defaultEndingSilence) {
        mLogger.trace("ctor(dataRootDirName:\"{}\" userDataRootDirName:\"{}\" defaultEndingSilence:{}) enter",
                dataRootDirName, userDataRootDirName, defaultEndingSilence);

        this.language = language;
        this.mAreForTtsEngine = areForTtsEngine;

        // Example: with an app cache dir <cache> this resolves to <cache>/SpeechService, the same
        // path for every instance of this class.
        cacheDir = new File(context.getCacheDir(), SpeechService.class.getSimpleName());
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            mLogger.debug("ctor() mCacheDir.mkdirs() failed");
        }

        mTextToSpeechExManager =
                new TextToSpeechEngineSelector(
                        context, dataRootDirName, userDataRootDirName, defaultEndingSilence);

        // Built on the same selector that preparation later asks for the engine type.
        synthesizer = new SpeechSynthesizerFactory().createSynthesizer(mTextToSpeechExManager);

        player = new SpeechPlayerFactory(context).createPlayer();

        mAudioManager = AudioManager.class.cast(context.getSystemService(Context.AUDIO_SERVICE));

        paramConverter = new TextToSpeechExSpeakParamConverter();
        // One thread for the life of the service, shut down in close().
        mExecutorService = Executors.newSingleThreadExecutor();
        mLogger.trace("ctor() leave");
    }

    /**
     * Prepares only, with null parameters, so the converter yields null speak params; playing the
     * prepared sources is done by stop().
     */
    @Override
    public void speak(final List<SpeechSource> elements)
            throws SpeechServiceException, InterruptedException {
        prepareSpeak(elements, null);
    }

    /**
     * Blocks until every text source is synthesized. A cancellation by another caller arrives as
     * CancellationException and is rethrown as SpeechServiceException, an interrupt of this
     * waiting thread cancels the task and is rethrown, and a failure inside the task is unwrapped
     * from ExecutionException and rethrown with its real cause.
     */
    public void prepareSpeak(final List<SpeechSource> elements,
                              final SpeechParameters parameters)
            throws SpeechServiceException, InterruptedException {
        mLogger.trace("prepareSpeak() enter");
        checkNotMainThread();

        final Future<Void> futureForPrepareSpeak;
        // Cancelling both phases first lets a new request supersede queued or running speech
        // instead of waiting behind it on the single worker thread.
        synchronized (lock) {
            cancelPrepareSpeak();
            cancelExecuteSpeak();
            prepareFuture = mExecutorService.submit(new PrepareSpeakCallable(elements, parameters));
            // Captured locally because another caller may replace prepareFuture once the lock is
            // released.
            futureForPrepareSpeak = prepareFuture;

        }

        try {
            futureForPrepareSpeak.get();
        } catch (CancellationException e) {
            mLogger.debug("prepareSpeak() {}", e);
            throw new SpeechServiceException(e);
        } catch (InterruptedException e) {
            mLogger.debug("prepareSpeak() interrupted futureForPrepareSpeak.cancel()");
            // Passes the interrupt on to the task so an abandoned preparation does not keep
            // running.
            futureForPrepareSpeak.cancel(true);
            throw e;
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();
            mLogger.debug("prepareSpeak() {} cause:{}", cause);
            throw new SpeechServiceException(cause);
        } finally {
            mLogger.trace("prepareSpeak() leave");
        }
    }

    /**
     * Does not block: interrupts or dequeues both phases, so threads waiting in prepareSpeak or
     * stop get a SpeechServiceException wrapping CancellationException. Cache files and
     * preparedElements are left as they are.
     */
    public void cancelSpeak() {
        mLogger.trace("cancelSpeak() enter");
        synchronized (lock) {
            cancelPrepareSpeak();
            cancelExecuteSpeak();
        }
        mLogger.trace("cancelSpeak() leave");
    }

    /**
     * Plays the sources from the most recent preparation and blocks until playback and pauses
     * finish, mapping exceptions as prepareSpeak does. Only a pending execution is cancelled, so a
     * queued preparation still runs first and its result is what gets played.
     */
    @Override
    public void stop() throws SpeechServiceException, InterruptedException {
        mLogger.trace("executeSpeak() enter");
        checkNotMainThread();

        final Future<Void> futureForExecuteSpeak;
        synchronized (lock) {
            cancelExecuteSpeak();
            // Play on the voice call stream while Bluetooth SCO is on
            final int manageAudioStreamType = mAudioManager.isBluetoothScoOn()
                    ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
            mLogger.trace("executeSpeak() audioStreamType:{}", manageAudioStreamType);
            // The stream type is fixed when the task is submitted, so an SCO change during
            // playback does not switch streams.
            executeFuture = mExecutorService.submit(new ExecuteSpeakCallable(manageAudioStreamType));
            futureForExecuteSpeak = executeFuture;
        }
        try {
            futureForExecuteSpeak.get();
        } catch (CancellationException e) {
            mLogger.debug("executeSpeak() ", e);
            throw new SpeechServiceException(e);
        } catch (InterruptedException e) {
            mLogger.debug("executeSpeak() interrupted futureForExecuteSpeak.cancel()");
            futureForExecuteSpeak.cancel(true);
            throw e;
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();
            mLogger.debug("executeSpeak() {} cause:{}", e, cause);
            throw new SpeechServiceException(cause);
        } finally {
            mLogger.trace("executeSpeak() leave");
        }
    }

    /**
     * Tasks are cancelled first, the executor gets up to one second to finish before being forced
     * down, and only then are synthesizer, player and selector closed.
     */
    @Override
    public void close() {
        mLogger.trace("close() enter");
        cancelSpeak();
        mExecutorService.shutdown();
        try {
            if (!mExecutorService.awaitTermination(1L, TimeUnit.SECONDS)) {
                mExecutorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            mExecutorService.shutdownNow();
        }
        closeQuietly(synthesizer);
        closeQuietly(player);
        mTextToSpeechExManager.close();
        mLogger.trace("close() leave");
    }

    /**
     * Runs on the calling thread rather than the executor and takes no lock, so it can overlap a
     * running phase; synthesizer errors are wrapped in SpeechServiceException and interrupts are
     * rethrown as they are.
     */
    @Override
    public void setEngine(final String engine)
            throws SpeechServiceException, InterruptedException {
        try {
            mLogger.trace("selectVoice() enter");
            checkNotMainThread();
            synthesizer.selectEngine(engine, language, mAreForTtsEngine);
        } catch (InterruptedException e) {
            mLogger.debug("selectVoice() {}", e);
            throw e;
        } catch (SpeechSynthesizerException e) {
            mLogger.debug("selectVoice() {} cause:{}", e, e.getCause());
            throw new SpeechServiceException(e);
        } finally {
            mLogger.trace("selectVoice() leave");
        }
    }

    /**
     * Preparation task; parameters may be null, in which case the converter returns null speak
     * params.
     */
    private final class PrepareSpeakCallable implements Callable<Void> {

        private final SpeechParameters parameters;

        private final List<SpeechSource> elements;

        PrepareSpeakCallable(final List<SpeechSource> elements,
                             final SpeechParameters parameters) {
            mLogger.trace("PrepareSpeakCallableImpl#ctor() enter");
            this.elements = elements;
            this.parameters = parameters;
            mLogger.trace("PrepareSpeakCallableImpl#ctor() leave");
        }

        @Override
        public Void call() throws SpeechSynthesizerException, InterruptedException {
            try {
                mLogger.trace("PrepareSpeakCallableImpl#call() enter");
                // Clearing first means a failed or cancelled preparation leaves only the sources
                // added before it stopped.
                reset();
                // Counts only text sources, so sources [text, file, text] produce cache files 0
                // and 1.
                int cacheFileIndex = 0;
                // Keeps source order; a source of any other type matches no branch and is dropped.
                for (SpeechSource element: elements) {
                    if (element instanceof SpeechTextSource) {
                        final SpeechTextSource text = SpeechTextSource.class.cast(element);
                        final File cacheFile = new File(cacheDir, Integer.toString(cacheFileIndex));
                        cacheFileIndex++;
                        synthesizer.synthesizeToFile(
                                text.getUtterance(),
                                cacheFile.getAbsolutePath(),
                                paramConverter.convert(mTextToSpeechExManager.getEngineType(), parameters));
                        // Synthesized text is replaced by a file source pointing at its cache
                        // file, so execution sees files, resources and durations.
                        final SpeechFileSource source = new SpeechFileSource() {
                            @Override
                            public String getFilePath() {
                                return cacheFile.getAbsolutePath();
                            }
                        };
                        mLogger.trace("PrepareSpeakCallableImpl#call() mPreparedSpeechElements.add(\"{}\", {})",
                                text.getUtterance(), cacheFile.getAbsolutePath());
                        preparedElements.add(source);
                    } else if (element instanceof SpeechFileSource) {
                        final SpeechFileSource file = SpeechFileSource.class.cast(element);
                        mLogger.trace("PrepareSpeakCallableImpl#call() mPreparedSpeechElements.add({})",
                                file.getFilePath());
                        preparedElements.add(element);
                    } else if (element instanceof SpeechResourceSource) {
                        final SpeechResourceSource resource = SpeechResourceSource.class.cast(element);
                        mLogger.trace("PrepareSpeakCallableImpl#call() mPreparedSpeechElements.add({})",
                                resource.getResource().getPath());
                        preparedElements.add(element);
                    } else if (element instanceof SpeechDurationSource) {
                        final SpeechDurationSource duration = SpeechDurationSource.class.cast(element);
                        mLogger.trace("PrepareSpeakCallableImpl#call() run mPreparedSpeechElements.add({}ms)",
                                duration.getDuration());
                        preparedElements.add(element);
                    }
                }
            } catch(Exception e) {
                // Logged and rethrown unchanged; the executor wraps it in ExecutionException for
                // prepareSpeak to unwrap.
                mLogger.debug("PrepareSpeakCallableImpl#call() {} cause:{}", e, e.getCause());
                throw e;
            } finally {
                mLogger.trace("PrepareSpeakCallableImpl#call() leave");
            }
            return null;
        }
    }

    /**
     * Playback task: consecutive file and resource sources are grouped and handed to the player in
     * one play call, and a duration source plays the current group, then sleeps.
     */
    private final class ExecuteSpeakCallable implements Callable<Void> {

        private final int audioStreamType;

        ExecuteSpeakCallable(final int audioStreamType) {
            mLogger.trace("ExecuteSpeakCallableImpl#ctor(audioStreamType:{}) enter", audioStreamType);
            this.audioStreamType = audioStreamType;
            mLogger.trace("ExecuteSpeakCallableImpl#ctor() leave");
        }

        @Override
        public Void call() throws SpeechPlayerException, InterruptedException {
            try {
                mLogger.trace("ExecuteSpeakCallableImpl#call() enter");
                // Current group of consecutive playable sources.
                final List dataSources = new ArrayList<>();
                for (SpeechSource element: preparedElements) {
                    if (element instanceof SpeechFileSource) {
                        final SpeechFileSource file = SpeechFileSource.class.cast(element);
                        mLogger.trace("ExecuteSpeakCallableImpl#call() dataSources.add({})",
                                file.getFilePath());
                        dataSources.add(new SpeechDataSourceFile(file.getFilePath()));
                    } else if (element instanceof SpeechResourceSource) {
                        final SpeechResourceSource resource =
                                SpeechResourceSource.class.cast(element);
                        mLogger.trace("ExecuteSpeakCallableImpl#call() dataSources.add({})",
                                resource.getResource());
                        dataSources.add(new SpeechDataSourceResource(resource.getResource()));
                    } else if (element instanceof SpeechDurationSource) {
                        // Example: [file A, resource B, 500 ms, file C] plays A and B together,
                        // sleeps 500 ms, then plays C in the final call.
                        if (dataSources.size() > 0) {
                            mLogger.trace("ExecuteSpeakCallableImpl#call() playAudioFiles() continued");
                            player.play(dataSources, audioStreamType);
                            dataSources.clear();
                        }
                        final SpeechDurationSource duration = SpeechDurationSource.class.cast(element);
                        mLogger.trace("ExecuteSpeakCallableImpl#call() sleep({}ms)", duration.getDuration());
                        // Thread.sleep responds to the cancel(true) interrupt, so cancelling
                        // during a pause ends the task with InterruptedException.
                        Thread.sleep(duration.getDuration());
                    }
                }
                // Plays the last group; an empty prepared list plays nothing.
                if (dataSources.size() > 0) {
                    mLogger.trace("ExecuteSpeakCallableImpl#call() playAudioFiles() teminated");
                    player.play(dataSources, audioStreamType);
                }
            } catch (InterruptedException | SpeechPlayerException e) {
                mLogger.debug("ExecuteSpeakCallableImpl#call() {} cause:{}", e, e.getCause());
                throw e;
            } finally {
                mLogger.trace("ExecuteSpeakCallableImpl#call() leave");
            }
            return null;
        }
    }
}
