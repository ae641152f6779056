package com.velnenor.anytimetalk.voice.avatarsound;

import com.velnenor.anytimetalk.voice.media.player.SoundPlayListener;
import com.velnenor.anytimetalk.voice.media.player.SoundPlayerManager;
import com.velnenor.anytimetalk.voice.util.Log;

/**
 * AvatarSoundPlayListener provides callback methods in order to observe playing sound.<br>
 * <br>
 * To implement AvatarSoundPlayListener class is the same as implementing SoundPlayListener class, <br>
 * this class simply calls SoundPlayerManager#release(int) in the callback methods in addition to AvatarSound specific process.<br>
 */
public class AvatarSoundPlayListener implements SoundPlayListener {

    /**
     * Logging tag.
     */
    private static final String LOG_TAG = AvatarSoundPlayListener.class.getSimpleName();

    /** listener. */
    private final SoundPlayListener mListener;

    /**
     * The wrapped listener may be null; every callback then only logs and releases.
     */
    public AvatarSoundPlayListener(final SoundPlayListener listener) {
        mListener = listener;
    }

    @Override
    public void onCompletion(final int playerId) {
        Log.d(LOG_TAG, "onCompletion: playerId=" + playerId);

        if (mListener != null) {
            // The wrapped listener runs before release so it can still use the player id.
            mListener.onCompletion(playerId);
        }

        // Completion and error end playback, so the player is released here; other callbacks leave
        // it alive.
        SoundPlayerManager.getInstance().release(playerId);
    }

    @Override
    public void onError(final int playerId, final int what, final int extra) {
        Log.d(LOG_TAG, "onError: playerId=" + playerId + ", what=" + what + ", extra=" + extra);

        if (mListener != null) {
            mListener.onError(playerId, what, extra);
        }

        SoundPlayerManager.getInstance().release(playerId);
    }

    @Override
    public void onPrepared(final int playerId) {
        Log.d(LOG_TAG, "onPrepared: playerId=" + playerId);

        if (mListener != null) {
            mListener.onPrepared(playerId);
        }
    }

    @Override
    public void onStarted(final int playerId) {
        Log.d(LOG_TAG, "onStarted: playerId=" + playerId);

        if (mListener != null) {
            mListener.onStarted(playerId);
        }
    }

    @Override
    public void onStopped(final int playerId) {
        Log.d(LOG_TAG, "onStopped: playerId=" + playerId);

        if (mListener != null) {
            mListener.onStopped(playerId);
        }
    }
}
