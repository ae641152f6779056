/*
 * Tracks whether this object holds audio focus on the voice-call stream, so repeated requests and
 * releases each reach AudioManager only once. requestAudioFocus and abandonAudioFocus are
 * synchronized and share mIsFocused. The focus listener calls abandonAudioFocus itself when focus
 * is lost for good.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import android.content.Context;
import android.media.AudioManager;

import com.velnenor.hdl.core.utils.HostAppLog;

public class AudioFocus {
    private static final Class<AudioFocus> LOG_TAG = AudioFocus.class;
    private static final int TARGET_STREAM = AudioManager.STREAM_VOICE_CALL;
    private final AudioManager mAudioManager;
    private boolean mIsFocused;
    /**
     * Only AUDIOFOCUS_LOSS drops focus. Transient losses leave mIsFocused true, so a later request
     * returns true without asking AudioManager again.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                abandonAudioFocus();
            }
        }
    };

    public AudioFocus(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public synchronized void abandonAudioFocus() {
        HostAppLog.d(LOG_TAG, "abandonAudioFocus");
        if (!mIsFocused) {
            return;
        }
        mAudioManager.abandonAudioFocus(mOnFocusListener);
        mIsFocused = false;
        HostAppLog.d(LOG_TAG, "abandonAudioFocus : Succeeded");
    }

    public synchronized boolean requestAudioFocus() {
        HostAppLog.d(LOG_TAG, "requestAudioFocus");
        if (mIsFocused) {
            return true;
        }
        // Asks for short-lived focus that lets other apps lower their volume instead of stopping.
        // On any result other than granted, mIsFocused stays false and false is returned.
        int result = mAudioManager.requestAudioFocus(mOnFocusListener, TARGET_STREAM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mIsFocused = true;
            HostAppLog.d(LOG_TAG, "requestAudioFocus : Succeeded");
        }
        return mIsFocused;
    }
}
