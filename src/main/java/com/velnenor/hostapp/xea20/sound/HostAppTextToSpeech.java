/*
 * Speaks a string resource through the platform TextToSpeech engine and reports start, end or
 * failure to one CallBack. init creates the engine. startSpeak stores the callback, takes
 * transient audio focus and posts the speech to the main looper after the delay, where the
 * connection state is checked first. shutdown frees the engine and the focus after an utterance
 * ends or fails, on permanent focus loss, and on disconnection, so init must be called again
 * before the next startSpeak, or nothing is spoken. mLock guards mTts between the main thread and
 * the engine's callback threads.
 */
package com.velnenor.hostapp.xea20.sound;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.connection.ConnectionController;

import java.util.Locale;

/**
 * Controlling playback by using TextToSpeech
 */
public class HostAppTextToSpeech {

    private static final Class<HostAppTextToSpeech> LOG_TAG = HostAppTextToSpeech.class;

    /**
     * Utterance ID sent with every speak call; the progress listener ignores events that carry any
     * other ID.
     */
    private static final String HOST_APP_TTS_ID = "host_app_tts_id";

    private final Context mContext;

    private final ConnectionController mConnectionController;

    /**
     * Null before init and after shutdown, and each use checks for null.
     */
    private TextToSpeech mTts;

    /**
     * Delayed speech is posted here, so the connection check and the speak call run on the main
     * thread.
     */
    private Handler mHostAppTextToSpeechHandler = new Handler(Looper.getMainLooper());

    private final Object mLock = new Object();

    /**
     * Set by startSpeak and replaced on each call; the listeners below call it without a null
     * check, so startSpeak must have run before any of them fire.
     */
    private CallBack mCallback;

    /**
     * Abandons the focus taken in startSpeak even when mTts is already null, so a repeated call
     * only repeats the abandon.
     */
    private void shutdown() {
        synchronized (mLock) {
            if (mTts != null) {
                HostAppLog.d(LOG_TAG, "shutdown");
                mTts.shutdown();
                mTts = null;
            }
            AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
    }

    /**
     * For this utterance, start is forwarded as is, while done and error first shut the engine
     * down and then notify, so the caller sees the engine already released.
     */
    private final UtteranceProgressListener mUtteranceProgressListener
            = new UtteranceProgressListener() {
        @Override
        public void onDone(String utteranceId) {
            if (!HOST_APP_TTS_ID.equals(utteranceId)) {
                return;
            }
            shutdown();
            mCallback.onDone();
        }

        @Override
        public void onError(String utteranceId) {
            if (!HOST_APP_TTS_ID.equals(utteranceId)) {
                return;
            }
            shutdown();
            mCallback.onError();
        }

        @Override
        public void onStart(String utteranceId) {
            if (!HOST_APP_TTS_ID.equals(utteranceId)) {
                return;
            }
            mCallback.onStart();
        }

    };

    private final ConnectionController.ConnectionStateChangeListener mConnectionStateChangeListener
            = new ConnectionController.ConnectionStateChangeListener() {
        @Override
        public void onConnectionStateChange(
                ConnectionController.ConnectionState before,
                ConnectionController.ConnectionState after) {
            // On disconnect playback is stopped, the engine is shut down and the callback is told
            // of the error.
            switch (after) {
                case DISCONNECTED:
                    // device has been disconnected
                    if (mTts != null) {
                        mTts.stop();
                        shutdown();
                        mCallback.onError();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final AudioManager.OnAudioFocusChangeListener
            mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent loss ends speech; transient losses and ducking leave it running.
            // The lock keeps this release from interleaving with speak or init.
            synchronized (mLock) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // nothing to do
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        // nothing to do
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // nothing to do
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        shutdown();
                        mCallback.onError();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * QUEUE_FLUSH drops any earlier pending utterance; nothing is spoken if mTts has been released.
     */
    private void speak(final int resId) {
        HostAppLog.d(LOG_TAG, "speak");
        String text = mContext.getString(resId);
        synchronized (mLock) {
            if (mTts != null) {
                mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, HOST_APP_TTS_ID);
            }
        }
    }

    /**
     * Registering the connection listener here, before the state check, means a disconnect during
     * speech also ends it. If the link is not CONNECTED when the delay expires, the engine is shut
     * down and onError is called in place of speaking.
     */
    private void speak(final int resId, int delay) {
        mHostAppTextToSpeechHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mConnectionController.registerConnectionChangedListener(
                        mConnectionStateChangeListener);
                ConnectionController.ConnectionState connectionState =
                        mConnectionController.getConnectionState();
                switch (connectionState) {
                    case CONNECTED:
                        speak(resId);
                        break;
                    default:
                        shutdown();
                        mCallback.onError();
                        break;
                }
            }
        }, delay);
    }

    /**
     * Construct HostAppTextToSpeech
     */
    public HostAppTextToSpeech(Context context) {
        mContext = context;
        mConnectionController = (ConnectionController) Feature.get(
                "hostapp_feature_connection", context);
    }

    /**
     * Init
     */
    public void init(TextToSpeech.OnInitListener listener) {
        synchronized (mLock) {
            HostAppLog.d(LOG_TAG, "init");
            // Each call creates a new engine; it initializes asynchronously and reports readiness
            // through listener, and the progress listener must be attached for the callbacks to
            // fire.
            mTts = new TextToSpeech(mContext, listener);
            mTts.setOnUtteranceProgressListener(mUtteranceProgressListener);
        }
    }

    /**
     * Whether it is speaking now or not
     */
    public boolean isSpeaking() {
        // Returns false when no engine exists, that is before init or after shutdown.
        if (mTts != null) {
            HostAppLog.d(LOG_TAG, "isSpeaking : %s", mTts.isSpeaking());
            return mTts.isSpeaking();
        } else {
            return false;
        }
    }

    /**
     * Set Language
     */
    public void setLanguage(Locale locale) {
        // Does nothing before init or after shutdown, so the language must be set again after each
        // new init.
        if (mTts != null) {
            HostAppLog.d(LOG_TAG, "setLanguage");
            mTts.setLanguage(locale);
        }
    }

    /**
     * Start to speak
     *
     * @param delay speak after milliseconds. Zero or negative will speak immediately.
     */
    public boolean startSpeak(int resId, int delay, CallBack callBack) {
        synchronized (mLock) {
            // The callback is replaced before the resId check, so a call with resId 0 returns
            // false yet later events still go to the new callback.
            mCallback = callBack;

            if (resId == 0) {
                return false;
            }

            AudioManager am = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
            // Transient focus that lets other audio duck. A refused request returns false without
            // calling the callback; true means only that speech was scheduled, since the
            // connection check and speak happen later on the main looper.
            int focusRequestResult = am
                    .requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

            if (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                speak(resId, delay);
                return true;
            } else {
                // failed to focus request
                return false;
            }
        }
    }

    /**
     * Callback methods
     */
    public interface CallBack {

        /**
         * Callback when speaking is successfully done.
         */
        void onDone();

        /**
         * Callback when speaking is failed.
         */
        void onError();

        /**
         * Callback when speaking is successfully started.
         */
        void onStart();
    }

}
