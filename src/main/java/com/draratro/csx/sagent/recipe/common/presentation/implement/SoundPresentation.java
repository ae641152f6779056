/*
 * Describes a sound to play, identified either by a predefined sound type or by a URI. Each
 * constructor sets mDataIdType so a consumer knows which of the two getters holds the identifier,
 * and leaves the other one null. The duration and the wait-for-TTS flag are stored as given, and
 * there are no setters.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Presentation that plays a sound, identified either by a sound type or by a URI.
 */
public final class SoundPresentation extends BasePresentation {

    public SoundPresentation(SoundIdType soundIdType, Long durationMillis, boolean isWaitTtsFinish) {
        mDataIdType = DataIdType.SOUND_TYPE;
        mSoundIdType = soundIdType;
        mDuration = durationMillis;
        mWaitTtsFinish = isWaitTtsFinish;
    }

    public SoundPresentation(String uri, Long durationMillis, boolean isWaitTtsFinish) {
        mDataIdType = DataIdType.URI;
        mUri = uri;
        mDuration = durationMillis;
        mWaitTtsFinish = isWaitTtsFinish;
    }

    /**
     * Kind of source that identifies the sound
     */
    public enum DataIdType implements Transportable {
        URI,
        SOUND_TYPE
    }

    /**
     * Type of sound
     */
    public enum SoundIdType implements Transportable {
        FINISH
    }

    /**
     * Set only by the URI constructor; null when the sound is identified by type.
     */
    private String mUri;

    /**
     * Milliseconds, possibly null; unlike SpeechPresentationMessage, the getter does not turn null
     * into zero.
     */
    private Long mDuration;

    private SoundIdType mSoundIdType;

    /**
     * Tells which of mUri and mSoundIdType is populated: URI or SOUND_TYPE.
     */
    private DataIdType mDataIdType;

    private boolean mWaitTtsFinish;

    public boolean isWaitTtsFinish() {
        return mWaitTtsFinish;
    }

    public String getUri() {
        return mUri;
    }

    public Long getDuration() {
        return mDuration;
    }

    public SoundIdType getSoundIdType() {
        return mSoundIdType;
    }

    public DataIdType getDataIdType() {
        return mDataIdType;
    }
}
