/*
 * Carries one chunk of synthesized 16-bit samples: the buffer, how many of its entries were
 * filled, and a flag set from the native return code.
 */
package com.velnenor.agent.asset.common.tts.toshiba.tvss;

public final class SpeechWave {

    private final short[] samples;
    private int sampleCount;
    private boolean complete;

    public SpeechWave(short[] samples, int sampleCount, boolean complete) {
        this.samples = samples;
        this.sampleCount = sampleCount;
        this.complete = complete;
    }

    public short[] getSamples() {
        return samples;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public boolean isComplete() {
        return complete;
    }
}
