package com.draratro.csx.sagent.speech_recognizer_ex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Builds the header of a WAVE file of 16-bit mono PCM, written before the recorded audio.
 */
public final class WaveFileUtil {

    private WaveFileUtil() {
    }

    /**
     * Returns the 44-byte RIFF/WAVE header for 16-bit mono PCM.
     *
     * @param sampleRate samples per second
     * @param dataLength length of the audio data in bytes
     * @return the header
     */
    public static byte[] createHeader(final int sampleRate, final int dataLength) {
        final int channels = 1;
        final int bitsPerSample = 16;
        final int blockAlign = channels * bitsPerSample / 8;
        final ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[] {'R', 'I', 'F', 'F'});
        b.putInt(36 + dataLength);
        b.put(new byte[] {'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        b.putInt(16);
        b.putShort((short) 1);
        b.putShort((short) channels);
        b.putInt(sampleRate);
        b.putInt(sampleRate * blockAlign);
        b.putShort((short) blockAlign);
        b.putShort((short) bitsPerSample);
        b.put(new byte[] {'d', 'a', 't', 'a'});
        b.putInt(dataLength);
        return b.array();
    }
}
