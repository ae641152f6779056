package com.velnenor.eg.xea20.client.notificationcapturer.medianotification;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

/**
 * This class manages a MediaController and its callback responsible for observing specific
 * playing status and metadata.
 */
public class MediaAppClient {

    private MediaController mMediaController;

    private MediaMetadata mMediaMetadata;

    private final Object mMediaAppClientLock = new Object();

    private final MediaController.Callback mMediaControllerCallback
            = new MediaController.Callback() {
        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            // Null metadata never clears the cached value, so the last known metadata survives a
            // session that stops reporting it.
            super.onMetadataChanged(metadata);
            synchronized (mMediaAppClientLock) {
                if (metadata != null) {
                    mMediaMetadata = metadata;
                }
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            super.onPlaybackStateChanged(state);
            synchronized (mMediaAppClientLock) {
                // Skipping, buffering and connecting also count as playing here, so the timestamp
                // moves forward during those states too.
                if (isMediaPlaying(state)) {
                    // Track the last time when the state is playing.
                    mLastPlaybackTime = System.currentTimeMillis();
                }
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // The callback lock is the same one that getMediaAppState and
            // updateMediaNotificationState hold, so dropping the controller never races a snapshot
            // being built.
            synchronized (mMediaAppClientLock) {
                // Release mMediaController when the MediaSession is destroyed.
                updateMediaController(null);
            }
        }
    };

    private final Context mContext;

    private final String mPackageName;

    /**
     * Wall-clock milliseconds; 0 means playback has not been seen since this client was created.
     */
    private long mLastPlaybackTime = 0L;

    private boolean mNotificationVisibility = false;

    /**
     * Create a MediaAppClient.
     *
     * @param context Context of the client.
     * @param packageName The package Name of the application.
     */
    public MediaAppClient(Context context, String packageName) {
        mContext = context.getApplicationContext();
        mPackageName = packageName;
    }

    /**
     * Return the last time that the MediaSession becomes playing.
     *
     * @return the last time that the MediaSession becomes playing.
     */
    private long getLastPlaybackTime() {
        // A stored time ahead of the clock means the clock was set back; for example, stored 5000
        // against a current 3000 reports 0 rather than a future time.
        if (System.currentTimeMillis() < mLastPlaybackTime) {
            // Case that system time is changed; return 0
            return 0L;
        }
        return mLastPlaybackTime;
    }

    /**
     * Return the metadata of the MediaSession. It can be an old one when the MediaSession
     * is destroyed.
     *
     * @return the metadata of the MediaSession which may be an old one if the MediaSession is
     * destroyed.
     */
    private MediaMetadata getMediaMetadata() {
        // The cached metadata is the fallback when no controller exists or the controller returns
        // null, so callers still get the last known value after the session ends.
        MediaMetadata metadata = mMediaMetadata;
        if (isMediaSessionAvailable() && mMediaController.getMetadata() != null) {
            metadata = mMediaController.getMetadata();
        }
        return metadata;
    }

    /**
     * A null state is treated as not playing, so callers need not check for null.
     */
    private boolean isMediaPlaying(PlaybackState state) {
        if (state == null) {
            return false;
        }
        switch (state.getState()) {
            case PlaybackState.STATE_PLAYING:
            case PlaybackState.STATE_SKIPPING_TO_NEXT:
            case PlaybackState.STATE_SKIPPING_TO_PREVIOUS:
            case PlaybackState.STATE_BUFFERING:
            case PlaybackState.STATE_CONNECTING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Return if the MediaSession is playing and the notification is still available.
     *
     * @return True if the MediaSession is playing and the notification is published; false
     * otherwise.
     */
    private boolean isPlaying() {
        // Callers must hold mMediaAppClientLock, because mMediaController can be set to null from
        // onSessionDestroyed.
        boolean isPlaying = false;
        if (isMediaSessionAvailable() && isNotificationVisible()) {
            PlaybackState state = mMediaController.getPlaybackState();
            isPlaying = isMediaPlaying(state);
        }
        return isPlaying;
    }

    /**
     * Update the MediaController and its relationships.
     *
     * @param controller The MediaController which we want to track of.
     */
    private void updateMediaController(MediaController controller) {
        // The callback is unregistered from the old controller before the field changes; otherwise
        // the old session could keep calling into this client. Passing null only unregisters.
        if (isMediaSessionAvailable()) {
            mMediaController.unregisterCallback(mMediaControllerCallback);
        }
        mMediaController = controller;
        if (isMediaSessionAvailable()) {
            mMediaController.registerCallback(mMediaControllerCallback);
        }
    }

    /**
     * Retrieve the MediaAppState that can reflect the state of media app.
     *
     * @return A MediaAppState containing the states of the media application
     */
    public MediaAppState getMediaAppState() {
        // One lock covers all four reads, so the snapshot is consistent with itself.
        synchronized (mMediaAppClientLock) {
            MediaAppState.Builder builder = new MediaAppState.Builder(mPackageName);
            return builder.setPlaying(isPlaying())
                          .setPlaybackAvailable(isPlaybackAvailable())
                          .setLastPlaybackTime(getLastPlaybackTime())
                          .setMediaMetadata(getMediaMetadata())
                          .build();
        }
    }

    /**
     * Retrieve the package name of the media application. The package name is set in the
     * constructor.
     *
     * @return the package name of the media application.
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Return if the MediaSession is available.
     *
     * @return True if the MediaSession is available; false otherwise.
     */
    protected boolean isMediaSessionAvailable() {
        return mMediaController != null;
    }

    /**
     * Returns if the notification is posted.
     *
     * @return True if the notification is posted; false otherwise.
     */
    protected boolean isNotificationVisible() {
        return mNotificationVisibility;
    }

    /**
     * Return if the media can be playback, implying some indexes can be read.
     *
     * @return True if some indexes can be read; false otherwise.
     */
    protected boolean isPlaybackAvailable() {
        // For most services, its MediaSession can be not available while
        // a related notification is posted.
        return mNotificationVisibility;
    }

    /**
     * Update the state of the MediaNotification.
     *
     * @param token The token of the MediaSession published in the MediaNotification.
     */
    public void updateMediaNotificationState(MediaSession.Token token) {
        synchronized (mMediaAppClientLock) {
            // A null token marks the notification as gone but keeps the controller and cached
            // metadata, so the last state can still be reported.
            mNotificationVisibility = (token != null);
            if (token == null) {
                return;
            }
            // The same token as the current controller is a no-op, which avoids creating a
            // controller and re-registering the callback on every notification refresh.
            if (isMediaSessionAvailable() && token.equals(mMediaController.getSessionToken())) {
                return;
            }
            // Create the MediaController for new MediaNotification with a MediaSession.
            updateMediaController(new MediaController(mContext, token));
            // Metadata is seeded now because onMetadataChanged fires only on later changes.
            if (mMediaController.getMetadata() != null) {
                mMediaMetadata = mMediaController.getMetadata();
            }
            // A session found already playing gets its timestamp right away instead of waiting for
            // the next state change.
            if (isPlaying()) {
                // Case that a MediaSession is created while it is still playing.
                mLastPlaybackTime = System.currentTimeMillis();
            }
        }
    }
}
