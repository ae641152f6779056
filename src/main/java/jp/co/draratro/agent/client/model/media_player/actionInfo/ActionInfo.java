/*
 * Holds one media-player action as plain mutable state: an audio file path, a silent duration kept
 * as text, a timing from ActionTiming and a kind from ActionType. No setter validates or converts
 * its input, so each field stays null until set.
 */
package jp.co.draratro.agent.client.model.media_player.actionInfo;

public class ActionInfo {

    private String mAudioFilePath;

    private String mSilentDuration;

    private ActionTiming mTiming;

    private ActionType mType;

    public String getAudioFilePath() {
        return mAudioFilePath;
    }

    public String getSilentDuration() {
        return mSilentDuration;
    }

    public ActionTiming getTiming() {
        return mTiming;
    }

    public ActionType getType() {
        return mType;
    }

    public void setAudioFilePath(String audioFilePath) {
        mAudioFilePath = audioFilePath;
    }

    public void setSilentDuration(String silentDuration) {
        mSilentDuration = silentDuration;
    }

    public void setTiming(ActionTiming timing) {
        mTiming = timing;
    }

    public void setType(ActionType type) {
        mType = type;
    }
}
