/*
 * Builds a text-to-speech engine on a worker thread with a timeout, and can warm the engine up
 * before returning it. compose() starts a fresh single-thread executor, submits ComposeCallable
 * and waits up to the given time. The callable gets the engine from EngineFactory and blocks until
 * the engine's state listener reports availability. When preloading is enabled, it then speaks one
 * blank utterance and waits for it to end. Callbacks on other threads set the initialized and
 * preloaded flags that callers read afterwards. abortComposing() interrupts the worker, and
 * compose() unwraps worker failures into the checked exceptions it declares.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class EngineComposer {
    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());
    private final Context mContext;
    private final String mDataRootDirName;
    private final String mUserDataRootDirName;
    private final String mVoiceName;
    /**
     * Passed only to the engine-type lookup in EngineFactory; the engine's constructor does not
     * receive it.
     */
    private final String password;
    private final String mAreForTtsEngine;
    private final boolean mDefaultEndingSilence;
    private final boolean preloadEnabled;
    /**
     * Written by the worker thread and read by callers without synchronization; reset to false at
     * the start of each compose call.
     */
    private boolean initialized;
    /**
     * Set true only by the warm-up utterance's onDone, so an error during warm-up, or preloading
     * turned off, leaves it false.
     */
    private boolean preloaded;
    /**
     * Replaced on each compose call, so abortComposing() always targets the executor of the latest
     * compose.
     */
    private ExecutorService mExecutorService;

    EngineComposer(final Context context,
            final String dataRootDirName,
            final String userDataRootDirName,
            final String voiceName,
            final String password,
            final String areForTtsEngine,
            final boolean isDefaultEndingSilence,
            final boolean isPreloadEnabled) {
        this.mLogger.trace("<{}>ctor(dataRootDirName:\"{}\" userDataRootDirName:\"{}\" voiceName:\"{}\" defaultEndingSilence:{} isPreloadEnabled:{}) enter", Integer.toHexString(hashCode()), dataRootDirName, userDataRootDirName, voiceName, isDefaultEndingSilence, isPreloadEnabled);
        this.mContext = context;
        this.mDataRootDirName = dataRootDirName;
        this.mUserDataRootDirName = userDataRootDirName;
        this.mVoiceName = voiceName;
        this.password = password;
        this.mAreForTtsEngine = areForTtsEngine;
        this.mDefaultEndingSilence = isDefaultEndingSilence;
        this.preloadEnabled = isPreloadEnabled;
        this.mLogger.trace("<{}>ctor() leave", Integer.toHexString(hashCode()));
    }

    public boolean isPreloaded() {
        return this.preloaded;
    }

    /**
     * Interrupts the worker of a compose call in progress; does nothing before the first compose
     * call.
     */
    public synchronized void abortComposing() {
        this.mLogger.trace("<{}>abortComposing() enter", Integer.toHexString(hashCode()));
        if (this.mExecutorService != null) {
            this.mLogger.trace("<{}>abortComposing() mExecutorService.shutdownNow()", Integer.toHexString(hashCode()));
            // shutdownNow() interrupts the worker, so latch.await() or speakLatch.await() in
            // ComposeCallable throws InterruptedException, and compose() rethrows it once it is
            // unwrapped from the ExecutionException.
            this.mExecutorService.shutdownNow();
        }
        this.mLogger.trace("<{}>abortComposing() leave", Integer.toHexString(hashCode()));
    }

    public TextToSpeechExEngine compose(final long awaitationTimeout, final TimeUnit timeUnit) throws TextToSpeechExLanguageDataMissingException, TextToSpeechExTimeoutException, TextToSpeechExUnsupportedEngineTypeException, TextToSpeechExUnsupportedLocaleException, InterruptedException {
        this.mLogger.trace("<{}>compose() enter", Integer.toHexString(hashCode()));
        // Cleared first so that flags from an earlier compose never describe the new engine.
        this.initialized = false;
        this.preloaded = false;

        // A new executor is needed on each call because the finally block below shut down the
        // previous one.
        this.mExecutorService = Executors.newSingleThreadExecutor();
        final TextToSpeechExEngine engine;
        try {
            // With compose(5, SECONDS), an engine that has not reported availability after five
            // seconds ends the wait here with a TimeoutException, and the finally block then
            // interrupts the worker.
            engine = mExecutorService.submit(new ComposeCallable()).get(awaitationTimeout, timeUnit);
            mLogger.trace("<{}>compose() succeeded, return engine", Integer.toHexString(hashCode()));
        } catch (final CancellationException e) {
            mLogger.debug("<{}>compose() catch CancellationException, throw InterruptedException", Integer.toHexString(hashCode()));
            // A cancelled future is reported the same way as an interrupt.
            throw new InterruptedException();
        } catch (final InterruptedException e) {
            mLogger.debug("<{}>compose() catch InterruptedException, throw InterruptedException", Integer.toHexString(hashCode()));
            throw e;
        } catch (final TimeoutException e) {
            mLogger.debug("<{}>compose() catch TimeoutException, throw TextToSpeechExTimeoutException", Integer.toHexString(hashCode()));
            // The timeout is wrapped in the module's own checked exception, with the original
            // exception kept as its cause.
            throw new TextToSpeechExTimeoutException(e);
        } catch (final ExecutionException e) {
            // Failures thrown by ComposeCallable arrive wrapped. Four known types are unwrapped
            // and rethrown as they are, and any other cause is wrapped in a RuntimeException.
            final Throwable cause = e.getCause();
            if (cause instanceof InterruptedException) {
                mLogger.debug("<{}>compose() catch ExecutionException, throw InterruptedException", Integer.toHexString(hashCode()));
                throw InterruptedException.class.cast(cause);
            } else if (cause instanceof TextToSpeechExUnsupportedEngineTypeException) {
                mLogger.debug("<{}>compose() catch ExecutionException, throw TextToSpeechExUnsupportedEngineTypeException", Integer.toHexString(hashCode()));
                throw TextToSpeechExUnsupportedEngineTypeException.class.cast(cause);
            } else if (cause instanceof TextToSpeechExUnsupportedLocaleException) {
                mLogger.debug("<{}>compose() catch ExecutionException, throw TextToSpeechExUnsupportedLocaleException", Integer.toHexString(hashCode()));
                throw TextToSpeechExUnsupportedLocaleException.class.cast(cause);
            } else if (cause instanceof TextToSpeechExLanguageDataMissingException) {
                mLogger.debug("<{}>compose() catch ExecutionException, throw TextToSpeechExLanguageDataMissingException", Integer.toHexString(hashCode()));
                throw TextToSpeechExLanguageDataMissingException.class.cast(cause);
            } else {
                mLogger.debug("<{}>compose() catch ExecutionException, throw RuntimeException({})", Integer.toHexString(hashCode()), cause);
                throw new RuntimeException(cause);
            }
        } finally {
            // Runs on success, on timeout and on failure alike, so a worker still waiting after a
            // timeout or an interrupt is interrupted as well.
            this.mExecutorService.shutdownNow();
            this.mLogger.trace("<{}>compose() leave", Integer.toHexString(hashCode()));
        }

        return engine;
    }

    public String getVoiceName() {
        return this.mVoiceName;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Creates the engine on the worker thread and, if preloading is enabled, warms it up there. If
     * InterruptedException or a TextToSpeechExException is thrown after the engine exists, the
     * engine is shut down before the exception is rethrown, so compose() never hands out an engine
     * from a failed run.
     */
    private final class ComposeCallable implements Callable<TextToSpeechExEngine> {
        ComposeCallable() {
        }

        @Override
        public TextToSpeechExEngine call() throws TextToSpeechExLanguageDataMissingException, TextToSpeechExSynthesisException, TextToSpeechExUnsupportedEngineTypeException, TextToSpeechExUnsupportedLocaleException, InterruptedException {
            TextToSpeechExEngine engine = null;
            Throwable thrown = null;
            try {
                EngineComposer.this.mLogger.trace("<{}>ComposeInnerCallable#call() enter mVoiceName:{} mIsPreloadEnabled:{}", Integer.toHexString(EngineComposer.this.hashCode()), EngineComposer.this.mVoiceName, EngineComposer.this.preloadEnabled);
                EngineComposer.this.mLogger.trace("<{}>ComposeInnerCallable#call() TextToSpeechExEngineFactory.createEngine({})", Integer.toHexString(EngineComposer.this.hashCode()), EngineComposer.this.mVoiceName);
                // A one-shot latch released by the first availability report, whether that report
                // is true or false.
                final CountDownLatch latch = new CountDownLatch(1);
                engine = EngineFactory.createEngine(mContext, mDataRootDirName, mUserDataRootDirName, mVoiceName, EngineComposer.this.password, EngineComposer.this.mAreForTtsEngine, mDefaultEndingSilence, new TextToSpeechExEngine.StateListener() {
                    @Override
                    public void onAvailabilityChanged(final boolean available) {
                        mLogger.trace("<{}>ComposeInnerCallable#call() onInit({}) enter", Integer.toHexString(EngineComposer.this.hashCode()), available);
                        // The reported value is recorded even when it is false; creation still
                        // goes on and the engine is returned, so callers must check
                        // isInitialized() to tell the two apart.
                        EngineComposer.this.initialized = available;
                        latch.countDown();
                        mLogger.trace("<{}>ComposeInnerCallable#call() onInit() leave mInitialized:{}", Integer.toHexString(EngineComposer.this.hashCode()), EngineComposer.this.initialized);
                    }
                });
                // Waits for the first availability callback; if the engine never calls back, only
                // the compose timeout or abortComposing() ends this wait, through interruption.
                latch.await();

                // A null from the factory is reported as an unsupported engine type rather than
                // returned.
                if (engine == null) {
                    throw new TextToSpeechExUnsupportedEngineTypeException();
                } else {
                    if (EngineComposer.this.preloadEnabled) {
                        EngineComposer.this.mLogger.trace("<{}>ComposeInnerCallable#call() engine.startSpeak() mIsPreloadEnabled:{}", Integer.toHexString(EngineComposer.this.hashCode()), EngineComposer.this.preloadEnabled);
                        // Speak a single blank to warm up the engine before it is handed out
                        final CountDownLatch speakLatch = new CountDownLatch(1);
                        engine.startSpeak(" ", null, 3, "", new UtteranceCallback() {
                            @Override
                            public void onError(final String utteranceId,
                                    final TextToSpeechExErrorCode errorCode) {
                                EngineComposer.this.mLogger.trace("<{}>ComposeInnerCallable#call() onError({}) enter", Integer.toHexString(EngineComposer.this.hashCode()), errorCode);
                                speakLatch.countDown();
                                EngineComposer.this.mLogger.trace("<{}>ComposeInnerCallable#call() onError() leave", Integer.toHexString(EngineComposer.this.hashCode()));
                            }

                            @Override
                            public void onDone(final String utteranceId) {
                                EngineComposer.this.mLogger.trace("<{}>ComposeInnerCallable#call() onDone() enter", Integer.toHexString(EngineComposer.this.hashCode()));
                                EngineComposer.this.preloaded = true;
                                speakLatch.countDown();
                                EngineComposer.this.mLogger.trace("<{}>ComposeInnerCallable#call() onDone() leave", Integer.toHexString(EngineComposer.this.hashCode()));
                            }
                        });

                        // Blocks until onDone or onError. Either one releases the latch, but only
                        // onDone marks the engine preloaded, so an engine whose warm-up failed is
                        // still returned.
                        speakLatch.await();
                    }
                }
            } catch (InterruptedException | TextToSpeechExException e) {
                // Remembered so the finally block knows this run failed and that the engine it
                // built must not be kept.
                thrown = e;
                throw e;
            } finally {
                // Only failure paths shut the engine down; on success the engine passes to the
                // caller of compose(), who then owns it.
                if (thrown != null && engine != null) {
                    engine.shutdown();
                }

                EngineComposer.this.mLogger.trace("<{}>ComposeInnerCallable#call() leave mInitialized:{} mPreloaded:{} thrown:{}", Integer.toHexString(EngineComposer.this.hashCode()), EngineComposer.this.initialized, EngineComposer.this.preloaded, thrown);
            }

            return engine;
        }
    }
}
