/*
 * Notification object holding one playback state integer and a random UUID ID; the media handler
 * compares the state with PlaybackState.STATE_PLAYING.
 */
package jp.co.draratro.agent.client.model.notification.media;

import jp.co.draratro.agent.client.model.notification.common.BaseNotificationObject;

public class MediaPlaybackStatusNotificationObject extends BaseNotificationObject {
    private int mPlaybackState;

    public MediaPlaybackStatusNotificationObject(int playbackState) {
        mPlaybackState = playbackState;
    }

    public int getPlaybackState() {
        return mPlaybackState;
    }
}
