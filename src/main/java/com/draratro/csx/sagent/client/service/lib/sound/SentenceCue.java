/*
 * A sound cue that also holds a sentence string given at construction; its timing and priority
 * come from SoundCue.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

public final class SentenceCue extends SoundCue {
    private final String mSentence;

    public SentenceCue(final String name, final int resourceId, final long basePostDelay, final int priority, final String sentence) {
        super(name, resourceId, basePostDelay, priority);
        mSentence = sentence;
    }
}
