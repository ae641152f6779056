/*
 * Immutable description of one sound: a name, a resource id to load, a priority value, and a base
 * post-delay in milliseconds that SoundPlayer2.play adds to each call's postDelay.
 */
package com.draratro.csx.sagent.client.service.lib.sound;

public class SoundCue {
    private final long basePostDelay;
    private final String mName;
    private final int mPriority;
    private final int mResourceId;

    public SoundCue(final String name, final int resourceId, final long basePostDelay, final int priority) {
        super();
        mName = name;
        mResourceId = resourceId;
        this.basePostDelay = basePostDelay;
        mPriority = priority;
    }

    public long getBasePostDelay() {
        return basePostDelay;
    }

    public final String getName() {
        return mName;
    }

    public int getPriority() {
        return mPriority;
    }

    public final int getResourceId() {
        return mResourceId;
    }

}
