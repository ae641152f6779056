/*
 * Holds one track's metadata, replacing null text fields with an empty string and null ids with
 * "0" so readers never get a null string; the modification date is kept as given.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model;

public class MusicInfoRecord {

    private final String EMPTY_STR = "";
    private final String defaultId = "0";

    private String mAlbum = null;
    private String mArtist = null;
    private String mTitle = null;
    private String mId = null;
    private String mAlbumId = null;
    private String mArtistId = null;
    /**
     * MediaQuery passes 0 here when the stored date is blank or not a number.
     */
    private long mIdate = 0;

    public MusicInfoRecord(String album, String artist, String title, String id, String albumId, String artistId, long idate) {

        mAlbum = album == null ? EMPTY_STR : album;
        mArtist = artist == null ? EMPTY_STR : artist;
        mTitle = title == null ? EMPTY_STR : title;
        mId = id == null ? defaultId : id;
        mAlbumId = albumId == null ? defaultId : albumId;
        mArtistId = artistId == null ? defaultId : artistId;
        mIdate = idate;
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

    public String getId() {
        return mId;
    }

    public long getIdate() {
        return mIdate;
    }

    public String getTitle() {
        return mTitle;
    }

}
