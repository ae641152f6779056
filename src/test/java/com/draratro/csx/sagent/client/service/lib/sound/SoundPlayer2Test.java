package com.draratro.csx.sagent.client.service.lib.sound;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.SoundPool;

import com.draratro.csx.sagent.client.service.lib.SAgentResources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * A cue with a long post delay (the voice data update request, 10 s) is stopped from another
 * thread while its play waits out that delay: the stop does not wait for the delay to end.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayer2Test {

    @Test(timeout = 30000)
    public void stopPlayDoesNotWaitForThePostDelay() throws Exception {
        final int resource = SAgentResources.StringIds.sagent_request_update_tts_en_us;
        final SoundPlayer2 player = new SoundPlayer2(RuntimeEnvironment.getApplication(),
                new SoundCue("UpdateTts", resource, 10000, 0));
        player.setEnabled(true);
        Field field = SoundPlayer2.class.getDeclaredField("musicPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(player));
        Thread playing = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    player.play(true, AudioManager.STREAM_MUSIC, 0, 0, 0);
                } catch (InterruptedException e) {
                    // stopped by the test
                }
            }
        });
        playing.start();
        // The pool reports the cue loaded once play has asked for it, then play plays it.
        while (true) {
            try {
                pool.notifyResourceLoaded(resource, true);
                break;
            } catch (IllegalArgumentException notYetLoading) {
                Thread.sleep(10);
            }
        }
        while (!pool.wasResourcePlayed(resource)) {
            Thread.sleep(10);
        }

        long start = System.currentTimeMillis();
        player.stopPlay();
        assertTrue(System.currentTimeMillis() - start < 2000);
        playing.interrupt();
        playing.join();
        player.close();
    }
}
