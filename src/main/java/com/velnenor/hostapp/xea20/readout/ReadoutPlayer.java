/*
 * Wraps the platform TextToSpeech engine and a ReadoutSoundPlayer so readout text can be spoken,
 * written to a file, or replaced by a raw sound resource. init creates or recreates the engine
 * asynchronously. Its result sets mInitialized and mInitializeFailed and is then passed on to the
 * caller's listener. Until an engine object exists, the query and speech methods return neutral
 * values: false, an empty engine name or LANG_MISSING_DATA. Engine progress is relayed to the
 * CallBack from setProgressCallback, which the relay calls directly, so it must be set before any
 * utterance starts. Most members lock mLock so init, shutdown and speech never touch mTts at the
 * same time.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.velnenor.hdl.core.utils.HostAppLog;

import java.io.File;
import java.util.Locale;

public class ReadoutPlayer {
    private static final Class<?> LOG_TAG = ReadoutPlayer.class;

    private CallBack mCallback;

    private ReadoutSoundPlayer mSoundPlayer;
    private Context mContext;

    private final Object mLock = new Object();

    /**
     * TTS and sounds both use the music stream; playSound passes this value to the sound player.
     */
    private final int mStreamType = AudioManager.STREAM_MUSIC;

    private TextToSpeech mTts;
    /**
     * These two flags are written only by the init callback, and their getters read them without
     * taking mLock.
     */
    private boolean mInitializeFailed = false;
    private boolean mInitialized = false;

    /**
     * Relays each utterance id to mCallback. On error, stop() halts both TTS and any sound before
     * the callback hears of the failure.
     */
    private final UtteranceProgressListener mUtteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            mCallback.onDone(utteranceId);
        }

        @Override
        public void onError(String utteranceId) {
            stop();
            mCallback.onError(utteranceId);
        }

        @Override
        public void onStart(String utteranceId) {
            mCallback.onStart(utteranceId);
        }
    };

    /**
     * Only AUDIOFOCUS_LOSS is matched, and it only logs; every other focus change is ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    synchronized (mLock) {
                        switch (focusChange) {
                            case AudioManager.AUDIOFOCUS_LOSS: {
                                // We've lost audio focus.
                                HostAppLog.d(LOG_TAG, "Lost audio focus");
                                break;
                            }
                        }
                    }
                }
            };


    public interface CallBack {
        void onStart(String utteranceId);
        void onDone(String utteranceId);
        void onError(String utteranceId);
    }

    public ReadoutPlayer(Context context) {
        mContext = context;
        mSoundPlayer = new ReadoutSoundPlayer(mContext);
    }

    /**
     * Only logs; stop() calls it on every stop.
     */
    public void abandonAudioFocus() {
        HostAppLog.d(LOG_TAG, "abandonAudioFocus");
    }

    public boolean getAudioFocus() {
        HostAppLog.d(LOG_TAG, "getAudioFocus");
        // Audio focus is not requested; always reported as granted.
        return true;
    }

    public String getDefaultEngine() {
        synchronized (mLock) {
            return mTts == null ? "" : mTts.getDefaultEngine();
        }
    }

    /**
     * Any earlier engine is shut down first, so at most one TextToSpeech instance is held. The new
     * instance reports later through onInit, which sets the flags before forwarding the status, so
     * the caller's listener already sees isInitialized() or isInitializeFailed() updated.
     */
    public void init(final TextToSpeech.OnInitListener listener) {
        synchronized (mLock) {
            HostAppLog.d(LOG_TAG, "init");
            if (mTts != null) {
                mTts.shutdown();
            }
            mTts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {

                    if (status == TextToSpeech.SUCCESS) {
                        mInitializeFailed = false;
                        mInitialized = true;
                        String engine = getDefaultEngine();
                        HostAppLog.d(LOG_TAG, "TTS Callback onInit SUCCESS. engine: " + engine);
                    } else {
                        mInitializeFailed = true;
                        mInitialized = false;
                        HostAppLog.d(LOG_TAG, "TTS Callback onInit ERROR.");
                    }
                    listener.onInit(status);
                }
            });
            // Attached to every new instance, so utterance progress keeps flowing after a re-init.
            mTts.setOnUtteranceProgressListener(mUtteranceProgressListener);
        }
    }

    public boolean isInitializeFailed() {
        return mInitializeFailed;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public int isLanguageAvailable(Locale loc) {
        synchronized (mLock) {
            return mTts == null ? TextToSpeech.LANG_MISSING_DATA : mTts.isLanguageAvailable(loc);
        }
    }

    /**
     * Returns false when no engine exists, without asking the engine.
     */
    public boolean isSpeaking() {
        synchronized (mLock) {
            boolean isSpeaking = false;
            if (mTts != null) {
                HostAppLog.d(LOG_TAG, "isSpeaking : %s", mTts.isSpeaking());
                isSpeaking = mTts.isSpeaking();
            }
            return isSpeaking;
        }
    }

    public void playSound(int resource, ReadoutSoundPlayer.CallBack callback) {
        mSoundPlayer.startPlay(resource, mStreamType, callback);
    }

    /**
     * TextToSpeech language codes are non-negative for the available levels and negative for
     * missing data or unsupported. For example, LANG_COUNTRY_AVAILABLE (1) gives true, while
     * LANG_NOT_SUPPORTED (-2) or a null engine gives false.
     */
    public boolean setLanguage(Locale loc) {
        HostAppLog.d(LOG_TAG, "setLanguage " + loc);
        synchronized (mLock) {
            return mTts != null && mTts.setLanguage(loc) >= 0;
        }
    }

    public void setProgressCallback(CallBack targetCallback) {
        synchronized (mLock) {
            mCallback = targetCallback;
        }
    }

    /**
     * Halts speech and any sound before releasing the engine. mLock is reentrant, so stop() can
     * take it again here.
     */
    public void shutdown() {
        synchronized (mLock) {
            if (mTts != null) {
                stop();
                mTts.shutdown();
            }
        }
    }

    /**
     * QUEUE_FLUSH drops anything queued or playing. True only means the engine accepted the
     * request; completion comes later through CallBack.onDone with the same utteranceId.
     */
    public boolean speak(String text, String utteranceId) {
        HostAppLog.d(LOG_TAG, "speak");
        int ret;
        synchronized (mLock) {
            if (mTts == null) {
                return false;
            }

            ret = mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
        }
        HostAppLog.d(LOG_TAG, "speak ret=" + ret);
        return ret == TextToSpeech.SUCCESS;
    }

    /**
     * Also halts a sound started by playSound, so a single stop silences both outputs.
     */
    public void stop() {
        synchronized (mLock) {
            HostAppLog.d(LOG_TAG, "stop");

            abandonAudioFocus();

            if (mTts != null) {
                mTts.stop();
            }

            if (mSoundPlayer != null) {
                mSoundPlayer.stop();
            }
        }
    }

    /**
     * Stops only the sound player and does not take mLock, leaving TTS untouched.
     */
    public void stopSound() {
        mSoundPlayer.stop();
    }

    /**
     * Renders the audio into the file instead of playing it. Progress is reported through the same
     * listener under utteranceId.
     */
    public boolean synthesizeToFile(String text, File file, String utteranceId) {
        HostAppLog.d(LOG_TAG, "synthesizeToFile");
        int ret;
        synchronized (mLock) {
            if (mTts == null) {
                return false;
            }

            ret = mTts.synthesizeToFile(text, null, file, utteranceId);
        }
        HostAppLog.d(LOG_TAG, "synthesizeToFile ret=" + ret);
        return ret == TextToSpeech.SUCCESS;
    }
}
