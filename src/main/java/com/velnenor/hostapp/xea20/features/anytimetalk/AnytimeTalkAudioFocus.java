/*
 * Requests and releases audio focus for the voice-call stream. requestAudioFocus asks for
 * transient focus and abandonAudioFocus releases it. Both pass the same listener object, which is
 * how the system matches the release to the earlier request. The listener only logs focus changes
 * and takes no action when focus is lost.
 */
package com.velnenor.hostapp.xea20.features.anytimetalk;

import android.content.Context;
import android.media.AudioManager;

import com.velnenor.hdl.core.utils.HostAppLog;

class AnytimeTalkAudioFocus {

    private static final Class<AnytimeTalkAudioFocus> LOG_TAG = AnytimeTalkAudioFocus.class;

    private static final int TARGET_STREAM = AudioManager.STREAM_VOICE_CALL;

    private final AudioManager mAudioManager;

    private final AudioManager.OnAudioFocusChangeListener mOnFocusListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    HostAppLog.d(LOG_TAG, "onAudioFocusChange: " + String.valueOf(focusChange));
                }
            };

    AnytimeTalkAudioFocus(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(mOnFocusListener);
        HostAppLog.d(LOG_TAG, "abandonAudioFocus: Done");
    }

    boolean requestAudioFocus() {

        // True only when the result equals AUDIOFOCUS_REQUEST_GRANTED; any other result counts as
        // false.
        boolean result = mAudioManager.requestAudioFocus(
                mOnFocusListener,
                TARGET_STREAM,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        HostAppLog.d(LOG_TAG, "requestAudioFocus: Done(" + String.valueOf(result) + ")");

        return result;
    }
}
