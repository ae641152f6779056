package com.velnenor.agent.asset.common.speech.player;

import android.content.Context;
import android.media.AudioManager;

import com.velnenor.agent.asset.common.speech.player.source.SpeechDataSource;
import com.velnenor.agent.asset.common.speech.player.source.SpeechDataSourceFile;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.Scheduler;

/**
 * Playing a clip to its end.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class MediaSpeechPlayerTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void aClipThatEndsAtOnceEndsThePlay() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1, 0));
        // Every event due is delivered at once, so the clip ends within start() itself.
        Robolectric.getForegroundThreadScheduler().setIdleState(Scheduler.IdleState.CONSTANT_IDLE);
        List<SpeechDataSource> clips = Collections.singletonList(new SpeechDataSourceFile("clip.wav"));
        final Thread player = Thread.currentThread();
        Timer watchdog = new Timer();
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                player.interrupt();
            }
        }, 5000);
        try {
            // Interrupted by the watchdog when the clip's end goes unheard.
            new MediaSpeechPlayer(mContext).play(clips, AudioManager.STREAM_MUSIC);
        } finally {
            watchdog.cancel();
        }
    }
}
