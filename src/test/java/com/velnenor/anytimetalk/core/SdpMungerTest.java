package com.velnenor.anytimetalk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.SessionDescription;

/**
 * SDP munging as a media call applies its audio settings: the forced codec moves to the front of
 * the audio formats and the Opus limits go into its fmtp line.
 */
@RunWith(RobolectricTestRunner.class)
public class SdpMungerTest {

    private static final String SDP = "v=0\r\n"
            + "o=- 1 2 IN IP4 0.0.0.0\r\n"
            + "s=-\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 103 111 0\r\n"
            + "a=rtpmap:103 ISAC/16000\r\n"
            + "a=rtpmap:111 opus/48000/2\r\n"
            + "a=fmtp:111 minptime=10;useinbandfec=1\r\n"
            + "a=rtpmap:0 PCMU/8000\r\n";

    @Test
    public void forcesOpusFirstAndSetsItsLimits() {
        SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, SDP);
        SessionDescription munged = new SdpMunger(offer)
                .forceCodec("opus", 16000)
                .setMaxAverageBitrate(8000)
                .toSessionDescription();

        assertEquals(SessionDescription.Type.OFFER, munged.type);
        String[] lines = munged.description.split("\r\n");
        assertEquals("m=audio 9 UDP/TLS/RTP/SAVPF 111 103 0", lines[3]);
        assertEquals("a=fmtp:111 minptime=10;useinbandfec=1; maxaveragebitrate=8000; maxplaybackrate=16000",
                lines[6]);
        assertTrue(munged.description.endsWith("a=rtpmap:0 PCMU/8000\r\n"));
    }

    @Test
    public void addsAnFmtpLineWhenOpusHasNone() {
        String sdp = SDP.replace("a=fmtp:111 minptime=10;useinbandfec=1\r\n", "");
        SessionDescription munged = new SdpMunger(new SessionDescription(SessionDescription.Type.ANSWER, sdp))
                .setMaxAverageBitrate(24000)
                .toSessionDescription();

        assertTrue(munged.description.contains("m=audio 9 UDP/TLS/RTP/SAVPF 103 111 0\r\n"));
        assertTrue(munged.description.endsWith("a=fmtp:111 maxaveragebitrate=24000\r\n"));
    }
}
