/*
 * Announces the current song when media metadata or playback state changes. isSongTitleSpeak
 * requires that the last playback state is playing, that the user setting allows spoken titles and
 * that the newest title differs from the one remembered in MplayerModel. If all three hold,
 * onReceiveNotification builds a music-info event from the newest metadata and posts it on a
 * background thread. putEventAsync and putEventWait share mBusyCounter and mCountdownTimer across
 * threads: each post holds the slot for about three seconds after the event is posted. At most one
 * further event waits behind the running post.
 */
package jp.co.draratro.agent.client.model.notification.media;

import android.media.session.PlaybackState;

import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.api.event.EventBuilder2;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerContainerItem;
import com.draratro.csx.sagent.recipe.mplayer.api.a4.MplayerEventKeys;

import jp.co.draratro.agent.client.model.ModelType;
import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;
import jp.co.draratro.agent.client.model.notification.NotificationContainer;
import jp.co.draratro.agent.client.model.notification.NotificationModel;
import jp.co.draratro.agent.client.model.notification.NotificationType;
import jp.co.draratro.agent.client.model.notification.common.BaseNotificationHandler;
import jp.co.draratro.agent.client.model.notification.common.NotificationEventValue;
import jp.co.draratro.agent.client.model.recipe.mplayer.MplayerModel;
import jp.co.draratro.agent.client.model.setting.UserSettingModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notification Handler of media play.
 */
public class MediaNotificationHandler extends BaseNotificationHandler {
    private final Logger mLogger = LoggerFactory.getLogger(MediaNotificationHandler.class);
    /**
     * Tenths of a second left before the running post releases its slot. Each post sets it to 30
     * (about 3 s), and so does an event that arrives while another is already waiting.
     */
    private int mCountdownTimer;
    /**
     * 0 means idle, 1 means one post is running or in its wait, and 2 means a second event's
     * thread is waiting behind it.
     */
    private int mBusyCounter;

    public MediaNotificationHandler(DialogConductorManager dialogConductorManager) {
        super(dialogConductorManager);
    }

    /**
     * On success this stores the new title as the previous title, so a second call for the same
     * metadata returns false. The title is remembered only after the playback and setting checks
     * pass.
     */
    private boolean isSongTitleSpeak(NotificationContainer notificationContainer) {
        mLogger.debug("isSongTitleSpeak");
        NotificationModel notificationModel = getModel(ModelType.NOTIFICATION);
        MplayerModel mplayerModel = getModel(ModelType.MPLAYER);
        MediaPlaybackStatusNotificationObject mediaPlaybackStatusNotificationObject =
                (MediaPlaybackStatusNotificationObject) notificationModel.getLastNotificationObject(NotificationType.MEDIA_PLAYBACK_STATE);

        // If no playback state has been received yet, it is treated as not playing.
        if (mediaPlaybackStatusNotificationObject == null) {
            return false;
        } else if (mediaPlaybackStatusNotificationObject.getPlaybackState() != PlaybackState.STATE_PLAYING) {
            mLogger.debug("Not playing");
            return false;
        }
        if (!((UserSettingModel) getModel(ModelType.USER_SETTING)).isSongTitleSpeak()) {
            mLogger.debug("Not speak song title setting");
            return false;
        }
        MediaMetadataNotificationObject mediaMetadataNotificationObject =
                (MediaMetadataNotificationObject) notificationContainer.getLast();
        String songTitle = mediaMetadataNotificationObject.getTitle();
        // getPrevMusicTitle is called on directly, so it must not be null; a null songTitle simply
        // compares unequal and counts as new.
        if (mplayerModel.getPrevMusicTitle().equals(songTitle)) {
            mLogger.debug("Equals song title previous");
            return false;
        } else {
            mplayerModel.setPrevMusicTitle(songTitle);
        }

        mLogger.debug("isSongTitleSpeak return=true");
        return true;
    }

    private void putEventAsync(final Event event) {
        // An event arriving while one is already waiting is not posted; it only restarts the
        // running post's 3 s wait. For example, A, B and C in quick succession post A, then B once
        // A's wait ends, and never C.
        if (mBusyCounter == 2) {
            mCountdownTimer = 30;
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Another post is in progress, so this thread marks itself as the waiter and polls
                // every 100 ms until the running post's decrement moves the counter off 2. It
                // gives up after 600 polls, about 60 s.
                if (mBusyCounter != 0) {
                    mBusyCounter = 2;
                    int loopCount = 600;
                    while (mBusyCounter == 2 && loopCount > 0) {
                        try {
                            Thread.sleep(100L);
                            loopCount--;
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                    // The slot is claimed whether the wait ended by release or by timeout.
                    mBusyCounter = 1;
                    putEventWait(event);
                } else {
                    mBusyCounter = 1;
                    putEventWait(event);
                }
            }
        });
        t.start();
    }

    /**
     * Runs on the background thread: it posts the event, then holds the slot until mCountdownTimer
     * reaches zero, which a later event can push back by resetting it to 30.
     */
    private void putEventWait(Event event) {
        putEvent(event);

        mCountdownTimer = 30;
        while (mCountdownTimer > 0) {
            try {
                Thread.sleep(100L);
                mCountdownTimer--;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Decrementing rather than zeroing is what releases a waiter: 1 becomes 0 when nobody is
        // queued, and 2 becomes 1, which ends the waiter's poll loop.
        mBusyCounter--;
    }

    public void onReceiveNotification(NotificationEventValue eventValue) {
        mLogger.debug("onReceiveNotification");
        mLogger.debug("eventValue.getType() = {}", eventValue.getType().name());
        // Both types lead to the same check, since either a new song or a change to playing can
        // make the title speakable.
        if (eventValue.getType() != NotificationType.MEDIA_METADATA &&
                eventValue.getType() != NotificationType.MEDIA_PLAYBACK_STATE) {
            return;
        }
        NotificationModel notificationModel = getModel(ModelType.NOTIFICATION);
        // The metadata container is read even when the trigger was a playback-state change.
        NotificationContainer notificationContainer =
                notificationModel.getNotificationContainer(NotificationType.MEDIA_METADATA);
        if (isSongTitleSpeak(notificationContainer)) {
            MediaMetadataNotificationObject mediaMetadataNotificationObject =
                    (MediaMetadataNotificationObject) notificationContainer.getLast();
            // Double quotes are stripped because metaText wraps title and artist in quotes; none
            // of the three getters may return null, since replaceAll is called on each.
            String title = mediaMetadataNotificationObject.getTitle().replaceAll("\"", "");
            String artist = mediaMetadataNotificationObject.getArtist().replaceAll("\"", "");
            String album = mediaMetadataNotificationObject.getAlbum().replaceAll("\"", "");
            // For example, title Song and artist Band give "Song". "Band".
            String metaText = "\"" + title + "\". \"" + artist + "\"";
            // There are ten positional fields: the title fills indexes 0 and 1, album 2, artist 3
            // and metaText 5, and the rest are empty.
            String[] items = new String[]{ title, title, album, artist, "", metaText, "", "", "", "" };
            MplayerContainerItem item = new MplayerContainerItem(items);
            item.setAttribute(metaText);
            mLogger.debug("title = {}, artist = {}, album = {}", title, artist, album);
            EventBuilder2 event = new EventBuilder2(MplayerEventKeys.readMusicInfoTypeKey);
            // The item travels as a SIMPLEJSON_1 string under the music-info option key.
            event.withOption(MplayerEventKeys.musicInfoDataKey, serializeToString(item));
            // post the event from a background thread
            putEventAsync(event.build());
        }
    }
}
