package com.velnenor.eg.xea20.client.notificationcapturer.medianotification;

import android.media.MediaMetadata;

/**
 * This class represents the state of the media application, such as whether it is playing or
 * whether playback is available.
 */
public class MediaAppState {
    private final String mPackageName;

    private final boolean mPlaybackAvailable;

    private final boolean mPlaying;

    private final long mLastPlaybackTime;

    private final MediaMetadata mMediaMetadata;

    /**
     * Instances are immutable and can only be built through Builder; the metadata reference is
     * stored as given.
     */
    private MediaAppState(Builder builder) {
        this.mPackageName = builder.mPackageName;
        this.mPlaybackAvailable = builder.mPlaybackAvailable;
        this.mPlaying = builder.mPlaying;
        this.mLastPlaybackTime = builder.mLastPlaybackTime;
        this.mMediaMetadata = builder.mMediaMetadata;
    }

    /**
     * Wall-clock milliseconds of the last time the session was seen playing, or 0 if none was seen
     * or the clock moved backwards.
     */
    public long getLastPlaybackTime() {
        return mLastPlaybackTime;
    }

    /**
     * Return the MediaMetadata of the MediaSession of the MedieAppState. If no data is available,
     * return a null.
     * @return the MediaMetadata of the MediaAppState.
     */
    public MediaMetadata getMediaMetadata() {
        return mMediaMetadata;
    }

    /**
     * Returns the name of the package whose state is represented by the MediaAppState.
     * @return the name of that package.
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Return if the MediaAppState playback is available, implying at least some indexes can be
     * read.
     *
     * @return True if playback is available; false otherwise.
     */
    public boolean isPlaybackAvailable() {
        return mPlaybackAvailable;
    }

    /**
     * Return if the MediaAppState is playing, implying the MediaSession is available in an playing
     * state and the notification is posted.
     *
     * @return True if the MediaSession is playing and the notification is posted; false otherwise.
     */
    public boolean isPlaying() {
        return mPlaying;
    }

    /**
     * This class is responsible for creating a customized MediaAppState.
     */
    public static class Builder {

        /**
         * Fields that are never set keep the Java defaults: false, 0 and null. For example, a
         * Builder given only a package name builds a state that is not playing and not available,
         * with time 0 and no metadata.
         */
        private boolean mPlaybackAvailable;

        private boolean mPlaying;

        private long mLastPlaybackTime;

        private MediaMetadata mMediaMetadata;

        private final String mPackageName;

        /**
         * Create a Builder for a package.
         *
         * @param packageName the name of the package for which we want to derive a MediaAppState
         * from.
         */
        public Builder(String packageName) {
            this.mPackageName = packageName;
        }

        /**
         * Build the MediaAppState.
         *
         * @return the built MediaAppState.
         */
        public MediaAppState build() {
            // Each call takes a snapshot of the current builder fields, so the builder can be
            // reused without changing states already built.
            return new MediaAppState(this);
        }

        /**
         * Set the time in milliseconds of the last playback.
         *
         * @param time The time in milliseconds of the last playback.
         * @return A Builder with set last playback time.
         */
        public Builder setLastPlaybackTime(long time) {
            this.mLastPlaybackTime = time;
            return this;
        }

        /**
         * Set the MediaMetadata of the MedieAppState.
         *
         * @param metadata The MediaMetadata of the MedieAppState.
         * @return A Builder with set the MediaMetadata.
         */
        public Builder setMediaMetadata(MediaMetadata metadata) {
            this.mMediaMetadata = metadata;
            return this;
        }

        /**
         * Set whether the MediaAppState is playback-available.
         *
         * @param playbackAvailable true if the MediaAppState is playback-available; false otherwise
         * @return A Builder with set the playback availability.
         */
        public Builder setPlaybackAvailable(boolean playbackAvailable) {
            this.mPlaybackAvailable = playbackAvailable;
            return this;
        }

        /**
         * Set whether the MediaAppState is playing state.
         *
         * @param playing true if the MediaAppState is playing; false otherwise.
         * @return A builder with set the playing state.
         */
        public Builder setPlaying(boolean playing) {
            this.mPlaying = playing;
            return this;
        }
    }
}
