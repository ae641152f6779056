/*
 * An immutable record of one track's metadata, held as strings such as title, artist, album, their
 * ids and a date added. A MusicInfo is made only through the nested Builder: its setters fill
 * private fields, and build() copies them into the public final fields. Those fields can be read
 * directly or through the matching getters.
 */
package com.velnenor.eg.xea20.pfservice.music;

public class MusicInfo {
    public final String mTitle;
    public final String mArtist;
    public final String mAlbum;
    public final String mMediaId;
    public final String mArtistId;
    public final String mAlbumId;
    /**
     * Holds the value given to Builder.setDateAdded; its getter is getDataAdded.
     */
    public final String mDataAdded;

    /**
     * Private, so instances come only from Builder.build(); each field is copied once here, so
     * later setter calls on the same builder leave an already built instance unchanged.
     */
    private MusicInfo(Builder builder) {
        this.mTitle = builder.mTitle;
        this.mArtist = builder.mArtist;
        this.mAlbum = builder.mAlbum;
        this.mMediaId = builder.mMediaId;
        this.mArtistId = builder.mArtistId;
        this.mAlbumId = builder.mAlbumId;
        this.mDataAdded = builder.mDateAdded;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getArtistId() {
        return mArtistId;
    }

    public String getDataAdded() {
        return mDataAdded;
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The setters return void, so calls can't be chained, and any field never set stays null in
     * the built MusicInfo.
     */
    public static class Builder {
        private String mTitle;
        private String mArtist;
        private String mAlbum;
        private String mMediaId;
        private String mArtistId;
        private String mAlbumId;
        private String mDateAdded;

        /**
         * Each call returns a new MusicInfo from the builder's current values, so one builder can
         * produce several snapshots, for example one before and one after setTitle.
         */
        public MusicInfo build() {
            return new MusicInfo(this);
        }

        public void setAlbum(String album) {
            mAlbum = album;
        }

        public void setAlbumId(String albumId) {
            mAlbumId = albumId;
        }

        public void setArtist(String artist) {
            mArtist = artist;
        }

        public void setArtistId(String artistId) {
            mArtistId = artistId;
        }

        public void setDateAdded(String dateAdded) {
            mDateAdded = dateAdded;
        }

        public void setMediaId(String mediaId) {
            mMediaId = mediaId;
        }

        public void setTitle(String title) {
            mTitle = title;
        }
    }
}
