package jp.co.draratro.agent.client.model.media_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionInfo;
import jp.co.draratro.agent.client.model.media_player.actionInfo.ActionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Playing a list of speech actions (a message's sys-res actions).
 */
@RunWith(RobolectricTestRunner.class)
public class MultiFilePlayerImplTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test(timeout = 10000)
    public void aMissingFirstFileReleasesThePlayer() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActionInfo speech = new ActionInfo();
        speech.setType(ActionType.TTS);
        speech.setAudioFilePath(new File(mContext.getCacheDir(), "missing.wav").getPath());
        try {
            new MultiFilePlayerImpl(mContext, null).startListSpeak(Collections.singletonList(speech));
            fail("a missing file was played");
        } catch (IOException expected) {
            // The caller speaks the message's plain sentence instead.
        }
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test(timeout = 10000)
    public void aListOfMotionsOnlyStartsNoPlayer() throws Exception {
        // A call the player's state does not allow fails at once (a phone reports it as an error
        // and a completion afterwards).
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        ActionInfo motion = new ActionInfo();
        motion.setType(ActionType.MOTION);
        new MultiFilePlayerImpl(mContext, null).startListSpeak(Collections.singletonList(motion));
    }
}
