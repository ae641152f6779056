/*
 * Wraps a Google text-to-speech engine and rebuilds it once when a speak or synthesize call fails.
 * The constructor and each retry go through initializeTts. That method shuts down any current
 * engine, builds a new one and blocks until the new engine's state listener reports availability.
 * Every public method is synchronized on this object and works through the shared mEngine field. A
 * null engine means construction failed or shutdown ran. Speak, synthesize and silence requests
 * then report NOT_INSTALLED_YET to the callback on a separate thread instead of throwing.
 */
package com.velnenor.agent.asset.common.text_to_speech_ex.google;

import android.content.Context;

import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngine;
import com.velnenor.agent.asset.common.text_to_speech_ex.EngineType;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExEngineBase;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExErrorCode;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExLanguageDataMissingException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSynthesisException;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExUnsupportedLocaleException;
import com.velnenor.agent.asset.common.text_to_speech_ex.UtteranceCallback;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleTextToSpeechExEngineAutoReinitialize extends TextToSpeechExEngineBase {
    private final Logger mLogger = LoggerFactory.getLogger(GoogleTextToSpeechExEngineAutoReinitialize.class);

    private final Context mContext;
    private final String mDataRootDirName;
    private final String mUserDataRootDirName;
    private final String mVoiceName;
    private final String mAreForTtsEngine;
    private final boolean mDefaultEndingSilence;
    /**
     * Null until initializeTts manages to construct an engine, and null again after shutdown;
     * every method checks it before delegating.
     */
    private GoogleTextToSpeechExEngine mEngine = null;

    public GoogleTextToSpeechExEngineAutoReinitialize(Context context,
                                                      String dataRootDirName,
                                                      String userDataRootDirName,
                                                      String voiceName,
                                                      String areForTtsEngine,
                                                      boolean defaultEndingSilence,
                                                      TextToSpeechExEngine.StateListener onInitListener)
            throws TextToSpeechExLanguageDataMissingException
    {
        super(context, dataRootDirName, userDataRootDirName, voiceName, areForTtsEngine);
        mLogger.trace("ctor() enter");
        mContext = context;
        mDataRootDirName = dataRootDirName;
        mUserDataRootDirName = userDataRootDirName;
        mVoiceName = voiceName;
        mAreForTtsEngine = areForTtsEngine;
        mDefaultEndingSilence = defaultEndingSilence;
        // Blocks the constructing thread until the first engine reports its availability, and
        // forwards that result to the caller's listener.
        initializeTts(onInitListener);
        mLogger.trace("ctor() leave");
    }
    /**
     * Rebuilds the wrapped engine synchronously. The old engine is shut down first, so at most one
     * wrapped engine is live at a time. If construction throws, mEngine stays null. If the wait is
     * interrupted, the newly built engine stays in place even though its listener may not have
     * fired yet.
     */
    private void initializeTts(final TextToSpeechExEngine.StateListener onInitListener) {
        mLogger.trace("initializeTts() enter");
        if (mEngine != null) {
            mLogger.trace("initializeTts() previous engine shutdown");
            mEngine.shutdown();
            mEngine = null;
        }
        try {
            // Holds a single count, released by the first availability callback; any later
            // callback only counts down a latch that is already open.
            final CountDownLatch latch = new CountDownLatch(1);
            mEngine = new GoogleTextToSpeechExEngine(mContext, mDataRootDirName, mUserDataRootDirName,
                                                     mVoiceName, mAreForTtsEngine, mDefaultEndingSilence,
                                                     new TextToSpeechExEngine.StateListener() {
                @Override
                public void onAvailabilityChanged(boolean isAvailable) {
                    mLogger.trace("initializeTts()$onInit({})", isAvailable);
                    if (onInitListener != null) {
                        onInitListener.onAvailabilityChanged(isAvailable);
                    }
                    latch.countDown();
                }
            });
            // Waits with no timeout. The calling thread stays blocked until the new engine calls
            // back, and so does this object's monitor when the call comes from startSpeak or
            // startSynthesizeToFile.
            latch.await();
        } catch (TextToSpeechExLanguageDataMissingException | InterruptedException e) {
            // Missing language data at construction leaves mEngine null, which the later calls
            // treat as an unavailable engine.
            mLogger.debug("initializeTts() {}", e);
        }
        mLogger.trace("initializeTts() leave");
    }

    @Override
    public synchronized EngineType getEngineType() {
        // The wrapped engine is always a Google one, so the type stays GOOGLE while the engine
        // failed to initialize or was shut down.
        return mEngine != null ? mEngine.getEngineType() : EngineType.GOOGLE;
    }

    @Override
    public synchronized void shutdown() {
        mLogger.trace("shutdown() enter");
        if (mEngine != null) {
            mEngine.shutdown();
            mEngine = null;
        }
        mLogger.trace("shutdown() leave");
    }

    @Override
    public synchronized void stop() {
        mLogger.trace("stop() enter");
        if (mEngine != null) {
            mEngine.stop();
        }
        mLogger.trace("stop() leave");
    }

    /**
     * Silence requests get no retry; with no engine, the callback receives NOT_INSTALLED_YET.
     */
    public synchronized void startPlaySilence(final long durationInMs, final String utteranceId, final UtteranceCallback callback) {
        mLogger.trace("startPlaySilence() enter");
        if (mEngine != null) {
            mEngine.startPlaySilence(durationInMs, utteranceId, callback);
        } else {
            mLogger.debug("startPlaySilence() engine is not available");
            // The error is delivered on a new thread, so the callback runs outside this call's
            // stack and without this object's lock held.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(utteranceId, TextToSpeechExErrorCode.NOT_INSTALLED_YET);
                }
            }).start();
        }
        mLogger.trace("startPlaySilence() leave");
    }

    /**
     * Tries the current engine once. On any TextToSpeechExException it rebuilds the engine without
     * a listener and tries exactly once more. A second failure is rethrown to the caller. A
     * rebuild that leaves no engine becomes an asynchronous NOT_INSTALLED_YET error instead.
     * Example: a synthesis exception, then a successful rebuild and second attempt, returns
     * normally and no error is reported.
     */
    @Override
    public synchronized void startSpeak(
            String text,
            TextToSpeechExSpeakParam param,
            int priority,
            final String utteranceId,
            final UtteranceCallback callback)
        throws TextToSpeechExLanguageDataMissingException
            , TextToSpeechExSynthesisException
            , TextToSpeechExUnsupportedLocaleException
    {
        mLogger.trace("startSpeak() enter");
        boolean engine_is_available = (mEngine != null);
        if (engine_is_available) {
            try {
                mEngine.startSpeak(text, param, priority, utteranceId, callback);
            } catch (TextToSpeechExException e) {
                mLogger.debug("startSpeak() 1st failure {}", e.getClass().getName());
                initializeTts(null);
                if (mEngine != null) {
                    try {
                        mEngine.startSpeak(text, param, priority, utteranceId, callback);
                    } catch (TextToSpeechExException e2) {
                        mLogger.debug("startSpeak() 2nd failure {}", e2.getClass().getName());
                        throw e2;
                    }
                } else {
                    // Falls through to the unavailable branch below, so the caller gets a callback
                    // error rather than the first exception.
                    engine_is_available = false;
                }
            }
        }
        if (! engine_is_available) {
            mLogger.debug("startSpeak() engine is not available");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(utteranceId, TextToSpeechExErrorCode.NOT_INSTALLED_YET);
                }
            }).start();
        }
        mLogger.trace("startSpeak() leave");
    }

    /**
     * Uses the same one-retry scheme as startSpeak, applied to synthesis into a file.
     */
    @Override
    public synchronized void startSynthesizeToFile(
            String text,
            TextToSpeechExSpeakParam param,
            String outputFilename,
            final String utteranceId,
            final UtteranceCallback callback)
        throws TextToSpeechExLanguageDataMissingException
            , TextToSpeechExUnsupportedLocaleException
    {
        mLogger.trace("startSynthesizeToFile() enter");
        boolean engine_is_available = (mEngine != null);
        if (engine_is_available) {
            try {
                mEngine.startSynthesizeToFile(text, param, outputFilename, utteranceId, callback);
            } catch (TextToSpeechExException e) {
                mLogger.debug("startSynthesizeToFile() 1st failure {}", e.getClass().getName());
                initializeTts(null);
                if (mEngine != null) {
                    try {
                        mEngine.startSynthesizeToFile(text, param, outputFilename, utteranceId, callback);
                    } catch (TextToSpeechExException e2) {
                        mLogger.debug("startSynthesizeToFile() 2nd failure {}", e2.getClass().getName());
                        throw e2;
                    }
                } else {
                    engine_is_available = false;
                }
            }
        }
        if (! engine_is_available) {
            mLogger.debug("startSynthesizeToFile() engine is not available");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callback.onError(utteranceId, TextToSpeechExErrorCode.NOT_INSTALLED_YET);
                }
            }).start();
        }
        mLogger.trace("startSynthesizeToFile() leave");
    }
}
