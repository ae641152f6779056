/*
 * Describes one queued playback request: the sound type, the listener to notify, and an ordered
 * list of PlayerData entries. Each entry names one source (a raw resource, a file path, or an
 * avatar sound with or without a user) plus its PlayOption. The sound classes fill mPlayerDataList
 * directly after construction. The toString methods only format this state for logs.
 */
package com.velnenor.hdl.features.anytimetalk.voice.sound;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSound;
import com.velnenor.anytimetalk.voice.media.player.PlayOption;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class QueueData {

    static class PlayerData {

        /**
         * -1 means no raw resource, and toShortString then omits it.
         */
        final int mResourceId;
        final String mUserId;
        final AvatarSound.Type mType;
        final String mFilePath;
        /**
         * Only the raw-resource constructor sets this to true.
         */
        final boolean mIsExclusive;
        final PlayOption mPlayOption;

        // used for message sound (res/raw) play.
        PlayerData(int resourceId, boolean isLoop) {
            mResourceId = resourceId;
            mUserId = null;
            // mType is fixed at ONLINE even though the source is a resource, and toShortString
            // still prints it.
            mType = AvatarSound.Type.ONLINE;
            mFilePath = null;
            mPlayOption = new PlayOption();
            mPlayOption.loop = isLoop;
            mIsExclusive = true;
        }

        // used for avatar sound play without a user id.
        PlayerData(AvatarSound.Type type) {
            mResourceId = -1;
            mUserId = null;
            mType = type;
            mFilePath = null;
            mPlayOption = new PlayOption();
            mIsExclusive = false;
        }

        // used for TTS file play.
        PlayerData(String filePath) {
            mResourceId = -1;
            mUserId = null;
            mType = AvatarSound.Type.ONLINE;
            mFilePath = filePath;
            mPlayOption = new PlayOption();
            mIsExclusive = false;
        }

        // used for avatar sounds. (online notification, offline notification, gesture) play.
        PlayerData(String userId, AvatarSound.Type type) {
            mResourceId = -1;
            mUserId = userId;
            mType = type;
            mFilePath = null;
            mPlayOption = new PlayOption();
            mIsExclusive = false;
        }

        boolean isExclusive() {
            return mIsExclusive;
        }

        /**
         * Returns this so the call can be chained after a constructor, as in new
         * PlayerData(path).setVolume(0.5f).
         */
        PlayerData setVolume(float volume) {
            mPlayOption.volume = volume;
            return this;
        }

        /**
         * Prints only the fields that are set. For example, resource 255 looping at volume 0.3
         * gives "{ ResourceId=ff ONLINE loop volume=0.3 exclusive }".
         */
        String toShortString() {
            StringBuilder buffer = new StringBuilder("{");
            if (mResourceId != -1) {
                buffer.append(" ResourceId=").append(Integer.toHexString(mResourceId));
            }
            if (mFilePath != null) {
                buffer.append(" FilePath=").append(mFilePath);
            }
            buffer.append(" ").append(mType);
            if (mUserId != null) {
                buffer.append(" UserId=").append(mUserId);
            }
            if (mPlayOption.loop) {
                buffer.append(" loop");
            }
            buffer.append(" volume=").append(mPlayOption.volume);
            if (mIsExclusive) {
                buffer.append(" exclusive");
            }
            buffer.append(" }");
            return buffer.toString();
        }

        @Override
        public String toString() {
            return "QueueData$PlayerData: " + toShortString();
        }
    }

    final SoundType mSoundType;
    final SoundListener mSoundListener;
    final List<PlayerData> mPlayerDataList;

    QueueData(SoundType soundType, SoundListener listener) {
        mSoundType = soundType;
        mSoundListener = listener;
        mPlayerDataList = new ArrayList<>();
    }

    /**
     * Removes the entries only; the type and listener stay.
     */
    void clear() {
        mPlayerDataList.clear();
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder("QueueData@");
        // The identity hash tells queue instances apart in logs regardless of content.
        buffer.append(System.identityHashCode(QueueData.this))
                .append(": { ")
                .append(mSoundType)
                .append(" SoundListener=").append(mSoundListener)
                .append(" PlayerDataList=[");
        Iterator<PlayerData> iterator = mPlayerDataList.iterator();
        while (iterator.hasNext()) {
            buffer.append(iterator.next().toShortString());
            if (iterator.hasNext()) {
                buffer.append(", ");
            }
        }
        buffer.append("] }");
        return buffer.toString();
    }
}
