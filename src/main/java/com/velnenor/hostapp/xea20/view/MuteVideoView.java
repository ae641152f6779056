package com.velnenor.hostapp.xea20.view;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Video view for the silent guide movies: plays with the sound off and without taking the audio
 * focus, so music or a call on the earphone goes on, and tells its listener when the first frame
 * is on screen.
 */
public class MuteVideoView extends VideoView {

    private static final Class<MuteVideoView> LOG_TAG = MuteVideoView.class;

    private PlaybackListener mPlaybackListener;

    /**
     * Told when playback has really started.
     */
    public interface PlaybackListener {

        /**
         * Called when the first video frame has been rendered.
         */
        void onStarted();
    }

    public MuteVideoView(Context context) {
        this(context, null);
    }

    public MuteVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuteVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVolume(0f, 0f);
            }
        });
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    HostAppLog.d(LOG_TAG, "video rendering started");
                    PlaybackListener listener = mPlaybackListener;
                    if (listener != null) {
                        listener.onStarted();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sets the listener told when playback starts; null removes it.
     *
     * @param listener the listener
     */
    public void setPlaybackListener(PlaybackListener listener) {
        mPlaybackListener = listener;
    }
}
