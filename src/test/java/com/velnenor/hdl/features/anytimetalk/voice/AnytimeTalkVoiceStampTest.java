package com.velnenor.hdl.features.anytimetalk.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.velnenor.anytimetalk.core.MemberPhone;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundLabelBuilder;
import com.velnenor.anytimetalk.voice.media.recorder.RecordOption;
import com.velnenor.hostapp.xea20.EarphoneTestSupport;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * J39: the user's recorded online voice stamp goes over a data channel to ken as he comes online,
 * and the stamp ken sends back over a data channel of his own is played.
 */
public class AnytimeTalkVoiceStampTest extends AnytimeTalkAppTest {

    @Test
    public void onlineStampGoesToKenAndKensStampIsPlayed() throws Exception {
        String groupId = signInAndCreateGroup();
        assertTrue(mController.startAvatarSoundRecord(AvatarSound.Type.ONLINE,
                new RecordOption(AvatarSound.CUSTOM_SOUND_MAX_DURATION, AvatarSound.CUSTOM_SOUND_MAX_SIZE), null));
        assertTrue(mController.stopAvatarSoundRecord());
        assertTrue(mController.setAvatarSoundSetting(AvatarSound.Type.ONLINE, AvatarSound.SettingEx.custom()));
        connectEarphone();
        // The sounds whose playback starts.
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(500, 0);
            info.scheduleEventAtOffset(1, (player, shadow) -> played.add(source));
            return info;
        });

        MemberPhone ken = new MemberPhone(groupId, "ken");
        AtomicReference<Object> stamp = new AtomicReference<>();
        assertTrue(EarphoneTestSupport.await(() -> stamp.updateAndGet(s -> s != null ? s : ken.pollReceived()) != null, 30));
        assertArrayEquals(Files.readAllBytes(new File(AvatarSound.getCustomSoundPath(mApp, AvatarSound.Type.ONLINE)).toPath()),
                (byte[]) stamp.get());

        byte[] kensStamp = new byte[800];
        Arrays.fill(kensStamp, (byte) 0x11);
        AvatarSoundLabelBuilder labels = AvatarSoundLabelBuilder.getInstance();
        ken.sendData(ken.getCaller(), labels.buildUniqueLabel(
                labels.buildKeyLabel(AvatarSound.Type.GOOD, "1", "uid_ken"), mController.getMyUserInfo(groupId).getId(),
                "ogg", new AvatarSoundLabelBuilder.AdditionalInfo(null)), kensStamp);
        assertTrue(EarphoneTestSupport.await(() -> {
            File received = find(mApp.getDataDir(), kensStamp);
            return received != null && played.contains(DataSource.toDataSource(received.getPath()));
        }, 30));
    }

    /** The file under the folder that holds the bytes, or null. */
    private static File find(File folder, byte[] bytes) throws IOException {
        File[] files = folder.listFiles();
        for (File file : files != null ? files : new File[0]) {
            File found = file.isDirectory() ? find(file, bytes)
                    : Arrays.equals(bytes, Files.readAllBytes(file.toPath())) ? file : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
