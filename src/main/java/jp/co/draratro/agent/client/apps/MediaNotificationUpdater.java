/*
 * Turns media session metadata and playback state into notification objects and adds them to a
 * NotificationController2. start must run before any update call, because it stores the controller
 * the update methods add to and enables notification access; onDestroy disables that access again.
 */
package jp.co.draratro.agent.client.apps;

import android.annotation.TargetApi;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;

import com.draratro.csx.sagent.common.util.common.StringUtils;

import jp.co.draratro.agent.client.controller.NotificationController2;
import jp.co.draratro.agent.client.model.notification.media.MediaMetadataNotificationObject;
import jp.co.draratro.agent.client.model.notification.media.MediaPlaybackStatusNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(21)
public class MediaNotificationUpdater {
    private final Logger mLogger = LoggerFactory.getLogger(MediaNotificationUpdater.class);

    private NotificationController2 mNotificationController;

    public MediaNotificationUpdater() {
    }

    /**
     * A null metadata object still produces a notification, with artist, title and album all
     * empty.
     */
    public void updateMetadata(MediaMetadata metadata) {
        mLogger.debug("onClientMetadataUpdate");

        MediaMetadataNotificationObject notificationObject;

        if (metadata == null) {
            notificationObject = new MediaMetadataNotificationObject("", "", "");
            mNotificationController.add(notificationObject);
        } else {
            String artistBuf = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST);
            // Artist falls back to the album artist when blank; if that is blank too it becomes
            // empty, so "  " with a null album artist gives "".
            if (StringUtils.isBlank(artistBuf)) {
                artistBuf = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST);
                if (!StringUtils.isNotBlank(artistBuf)) {
                    artistBuf = "";
                }
            }

            final String artist = artistBuf;

            // Title and album are only replaced when null; blank values pass through unchanged.
            String titleBuf = metadata.getString(MediaMetadata.METADATA_KEY_TITLE);
            if (titleBuf == null) {
                titleBuf = "";
            }
            final String title = titleBuf;

            String albumBuf = metadata.getString(MediaMetadata.METADATA_KEY_ALBUM);
            if (albumBuf == null) {
                albumBuf = "";
            }
            final String album = albumBuf;

            notificationObject = new MediaMetadataNotificationObject(artist, title, album);
            // add to notificationController
            mNotificationController.add(notificationObject);
        }
    }

    /**
     * The raw PlaybackState integer is passed through unchanged, so the notification object sees
     * the framework's state codes.
     */
    public void updatePlaybackState(PlaybackState state) {
        MediaPlaybackStatusNotificationObject notificationObject;

        if (state == null) {
            mLogger.debug("onClientPlaybackStateUpdate state: null");
            notificationObject = new MediaPlaybackStatusNotificationObject(0); // PlaybackState.STATE_NONE
            mNotificationController.add(notificationObject);
        } else {
            final int playBackState = state.getState();
            mLogger.debug("onClientPlaybackStateUpdate state: {}", playBackState);
            notificationObject = new MediaPlaybackStatusNotificationObject(playBackState);
            mNotificationController.add(notificationObject);
        }
    }

    /**
     * Must be called before updateMetadata or updatePlaybackState, which dereference the
     * controller set here.
     */
    public void start(NotificationController2 notificationController2) {
        mLogger.debug("onCreate");
        mNotificationController = notificationController2;
        mNotificationController.setNotificationAccess(true);
    }

    /**
     * Requires that start ran first, since it uses the stored controller.
     */
    public void onDestroy() {
        mLogger.debug("onDestroy");
        mNotificationController.setNotificationAccess(false);
    }

}
