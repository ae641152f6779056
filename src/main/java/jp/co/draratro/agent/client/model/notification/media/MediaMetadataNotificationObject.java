package jp.co.draratro.agent.client.model.notification.media;

import jp.co.draratro.agent.client.model.notification.common.BaseNotificationObject;

/**
 * Holds the artist, title and album of the track a media player reported.
 */
public class MediaMetadataNotificationObject extends BaseNotificationObject {
    private final String mArtist;
    private final String mTitle;
    private final String mAlbum;

    public MediaMetadataNotificationObject(String artist, String title, String album) {
        mArtist = artist;
        mTitle = title;
        mAlbum = album;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getAlbum() {
        return mAlbum;
    }
}
