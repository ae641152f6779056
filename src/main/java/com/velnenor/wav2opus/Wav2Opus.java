package com.velnenor.wav2opus;

/**
 * Stand-in for the native converter library "Wav2Opus" (libWav2Opus.so), which the tree does not
 * hold: this build has no Opus encoder, so no library is loaded and every conversion reports
 * failure (-1) and writes no output file. Callers run on; what they hand on is a missing file.
 */
public class Wav2Opus
{
    /** Result of a conversion that did not produce an output file. */
    private static final int RESULT_FAILED = -1;

    private int nativeConvert(String in, String out, int channelNum,
            int sampleRate, int bitRate, int frameSize)
    {
        return RESULT_FAILED;
    }

    public int convertWavToOpus(String in, String out, int channelNum, int sampleRate, int bitRate,
            int frameSize)
    {
        return nativeConvert(in, out, channelNum, sampleRate, bitRate, frameSize);
    }
}
