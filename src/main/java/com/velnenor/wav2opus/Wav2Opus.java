/*
 * Wraps a native WAV-to-Opus converter: it forwards the paths and encoding parameters to native
 * code and returns that code's int result.
 */
package com.velnenor.wav2opus;

public class Wav2Opus
{
    static
    {
        // The library loads at class initialization, so a missing library fails on first use of
        // the class.
        System.loadLibrary("Wav2Opus");
    }

    private native int nativeConvert(String in, String out, int channelNum,
            int sampleRate, int bitRate, int frameSize);

    public int convertWavToOpus(String in, String out, int channelNum, int sampleRate, int bitRate,
            int frameSize)
    {
        return nativeConvert(in, out, channelNum, sampleRate, bitRate, frameSize);
    }
}
