package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import com.velnenor.anytimetalk.core.MemberPhone;
import com.velnenor.eg.xea20.pfservice.anytimetalk.AnytimeTalkService;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;

import org.junit.Test;

/**
 * J38: the talk key, as the platform hands it to the talk bridge, starts a talk to the other
 * member of the group, ken, whose phone takes the call; SCO is on while the user talks, and the
 * key's release ends the talk and SCO.
 */
public class AnytimeTalkTalkKeyTest extends AnytimeTalkAppTest {

    @Test
    public void talkKeyStartsATalkThatKenAnswersAndEndsIt() throws Exception {
        MemberPhone ken = new MemberPhone(signInAndCreateGroup(), "ken");
        AnytimeTalkService.RequestHandler talkKey = (AnytimeTalkService.RequestHandler)
                field(connectEarphone(), "mServiceRequestListener");
        AudioManager audio = mApp.getSystemService(AudioManager.class);

        talkKey.startTalk(AnytimeTalkService.Key.RIGHT_LONG_PRESS);
        assertTrue(EarphoneTestSupport.await(() -> mController.getMyTalkState()
                == AnytimeTalkVoiceController.TalkState.TALKING, 30));
        assertNotNull("ken took no call", ken.awaitAnswered("media"));
        assertTrue(audio.isBluetoothScoOn());

        talkKey.stopTalk();
        assertTrue(EarphoneTestSupport.await(() -> mController.getMyTalkState()
                == AnytimeTalkVoiceController.TalkState.NOT_TALKING && !audio.isBluetoothScoOn(), 30));
    }
}
