package com.velnenor.anytimetalk.voice.avatarsound;

import static org.junit.Assert.assertEquals;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;
import com.velnenor.anytimetalk.voice.connection.data.LabelParser;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedFileNameBuilder;
import com.velnenor.anytimetalk.voice.connection.data.ReceivedFileNameParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An avatar sound label and the file name of received data are read back as they were built.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarSoundLabelTest {

    @Test
    public void labelRoundTrips() {
        AvatarSoundLabelBuilder builder = AvatarSoundLabelBuilder.getInstance();
        String label = builder.buildUniqueLabel(AvatarSound.Type.GOOD, "20240501123000", "AID_src",
                "AID_dest", AvatarSound.PRESET_SOUND_FILE_FORMAT,
                new AvatarSoundLabelBuilder.AdditionalInfo("extra"));

        AvatarSoundLabelParser parser = AvatarSoundLabelParser.getInstance();
        assertEquals(AvatarSound.Type.GOOD, parser.parseSimpleLabel(label));
        assertEquals(AvatarSound.PRESET_SOUND_FILE_FORMAT, parser.parseDataFormat(label));
        assertEquals("extra", parser.parseAdditionalInfo(label).appExtra);
        assertEquals(DataType.AVATAR_SOUND, LabelParser.getDataType(label));
        assertEquals("AID_src", LabelParser.getSrcPeerId(label));
        assertEquals(builder.buildKeyLabel(AvatarSound.Type.GOOD, "20240501123000", "AID_src"),
                LabelParser.getKeyLabel(label));
    }

    @Test
    public void receivedFileNameKeepsTheDataType() {
        String fileName = ReceivedFileNameBuilder.buildFileName(DataType.AVATAR_SOUND, "HELLO");
        assertEquals(DataType.AVATAR_SOUND, ReceivedFileNameParser.getDataType(fileName));
        assertEquals(DataType.UNKNOWN, ReceivedFileNameParser.getDataType("received.NOTHING.1.x"));
    }
}
