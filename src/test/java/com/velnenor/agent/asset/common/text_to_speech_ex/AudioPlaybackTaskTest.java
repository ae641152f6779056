package com.velnenor.agent.asset.common.text_to_speech_ex;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.media.AudioManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.Scheduler;

/**
 * Playing an audio file to its end.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class AudioPlaybackTaskTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void aFileThatEndsAtOnceEndsThePlayback() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1, 0));
        // Every event due is delivered at once, so the file ends within start() itself.
        Robolectric.getForegroundThreadScheduler().setIdleState(Scheduler.IdleState.CONSTANT_IDLE);
        final AudioPlaybackTask task =
                new AudioPlaybackTask(mContext, "clip.wav", AudioManager.STREAM_MUSIC, 1.0f, 1.0f);
        final AtomicBoolean aborted = new AtomicBoolean();
        Timer watchdog = new Timer();
        watchdog.schedule(new TimerTask() {
            @Override
            public void run() {
                aborted.set(true);
                task.abort();
            }
        }, 5000);
        task.call();
        watchdog.cancel();
        assertFalse("the playback waited for abort()", aborted.get());
    }
}
