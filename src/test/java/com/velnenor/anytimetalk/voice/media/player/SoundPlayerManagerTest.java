package com.velnenor.anytimetalk.voice.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A sound file that is not there is refused and leaves no player behind.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerManagerTest {

    @Test
    public void missingFileLeavesNoPlayer() {
        SoundPlayerManager manager = SoundPlayerManager.getInstance();
        assertEquals(SoundPlayerManager.ERROR_PLAYER_ID,
                manager.play("/no/such/sound.wav", null, null));
        // Ids start at 100 in a fresh process, so a player made for this request would be 100.
        assertFalse(manager.exists(100));
    }
}
