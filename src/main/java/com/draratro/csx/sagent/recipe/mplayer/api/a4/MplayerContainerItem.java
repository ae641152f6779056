/*
 * Holds one row of music data: display names for music, title, album, artist and playlist, their
 * IDs, an attribute, a song count, a date value and optional search values. Constructors fill the
 * ten text fields from defaults, another item or a ten-element array. getPlayType picks how the
 * row is played by checking name and ID pairs in a fixed order. setMusicbyOtherAttr moves the
 * first non-blank name into the music field and clears the other names, which changes what
 * getPlayType can return afterwards.
 */
package com.draratro.csx.sagent.recipe.mplayer.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.common.util.common.StringUtils;

import java.io.Serializable;

/**
 * Musicに関する情報を保持。
 * <pre>
 *  一つのRowを作成する。TreeUtilsの内容によって、Title,Artist,Albumが変る可能性がある。
 * </pre>
 *
  */
public final class MplayerContainerItem implements Transportable, Serializable {

    private String mMusic;
    private String mTitle;
    private String mAlbum;
    private String mArtist;
    private String mPlaylist;
    private String mAttribute;
    private String mAlbumId;
    private String mArtistId;
    private String mPlaylistId;
    private String mMusicId;
    /**
     * Left at 0 by the default and array constructors; only the copy constructor and setNumSongs
     * change it.
     */
    private int    mNumSongs;
    private long   mIdate;

    /** 音声mplayer対応 */
    private String mSearchMusicIntId;
    /**
     * These four fields and mSoundMusicInfoforSearch are set by no constructor, so they read null
     * until setSearchMusicInfo or setSoundMusicInfoforSearch runs.
     */
    private String mSearchTitleIntId;
    private String mSearchAlbumIntId;
    private String mSearchArtistIntId;
    private String mSoundMusicInfoforSearch;

    final String EMPTY_STR = "";

    /**
     * All ten text fields start as EMPTY_STR, so their getters return empty strings rather than
     * null.
     */
    public MplayerContainerItem() {
        mMusic = EMPTY_STR;
        mTitle = EMPTY_STR;
        mAlbum = EMPTY_STR;
        mArtist = EMPTY_STR;
        mPlaylist = EMPTY_STR;
        mAttribute = EMPTY_STR;
        mAlbumId = EMPTY_STR;
        mArtistId = EMPTY_STR;
        mPlaylistId = EMPTY_STR;
        mMusicId = EMPTY_STR;
        mIdate = 0;
    }

    /**
     * Copies the ten text fields, the song count and the date; the search fields are not assigned
     * here.
     */
    public MplayerContainerItem(final MplayerContainerItem c) {
        mMusic = c.mMusic;
        mTitle = c.mTitle;
        mAlbum = c.mAlbum;
        mArtist = c.mArtist;
        mPlaylist = c.mPlaylist;
        mAttribute = c.mAttribute;
        mAlbumId = c.mAlbumId;
        mArtistId = c.mArtistId;
        mPlaylistId = c.mPlaylistId;
        mMusicId = c.mMusicId;
        mNumSongs = c.mNumSongs;
        mIdate = c.mIdate;
    }

    /**
     * Array order is music, title, album, artist, playlist, attribute, album ID, artist ID,
     * playlist ID, music ID. Any other length, such as nine elements, leaves all ten fields empty,
     * and a null array throws NullPointerException at arg.length.
     */
    public MplayerContainerItem(final String[] arg) {
        if (arg.length == 10) {
            mMusic = arg[0];
            mTitle = arg[1];
            mAlbum = arg[2];
            mArtist = arg[3];
            mPlaylist = arg[4];
            mAttribute = arg[5];
            mAlbumId = arg[6];
            mArtistId = arg[7];
            mPlaylistId = arg[8];
            mMusicId = arg[9];
        } else {
            mMusic = EMPTY_STR;
            mTitle = EMPTY_STR;
            mAlbum = EMPTY_STR;
            mArtist = EMPTY_STR;
            mPlaylist = EMPTY_STR;
            mAttribute = EMPTY_STR;
            mAlbumId = EMPTY_STR;
            mArtistId = EMPTY_STR;
            mPlaylistId = EMPTY_STR;
            mMusicId = EMPTY_STR;
        }
        mIdate = 0;
    }

    /**
     * 対となる二つの単語に対するnullチェック
     * @return 二つの単語の状態
     */
    private boolean isNotEmptyTwoWords(final String word1, final String word2) {
        // True only when both words pass StringUtils.isNotBlank.
        return (StringUtils.isNotBlank(word1) && StringUtils.isNotBlank(word2));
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

    public String getAttribute() {
        return mAttribute;
    }

    public long getIdate() {
        return mIdate;
    }

    public String getMusic() {
        return mMusic;
    }

    public String getMusicId() {
        return mMusicId;
    }

    public int getNumSongs() {
        return mNumSongs;
    }

    /**
     * MplayerPlayType
     *
     * @return MplayerPlayType[plalyByTitle, playByArtist, playByAlbum, playByPlaylist。playByOther,null]
     */
    public MplayerPlayType getPlayType() {
        // Pairs are tried as title with music ID, then album, artist and playlist, each with its
        // ID, then music alone. If title and music ID fail the check but album and album ID pass,
        // the result is PLAY_BY_ALBUM, even when artist and artist ID also pass.
        MplayerPlayType playType = null;

        if (isNotEmptyTwoWords(mTitle, mMusicId)) {
            playType = MplayerPlayType.PLAY_BY_TITLE;
        } else if (isNotEmptyTwoWords(mAlbum, mAlbumId)) {
            playType = MplayerPlayType.PLAY_BY_ALBUM;
        } else if (isNotEmptyTwoWords(mArtist, mArtistId)) {
            playType = MplayerPlayType.PLAY_BY_ARTIST;
        } else if (isNotEmptyTwoWords(mPlaylist, mPlaylistId)) {
            playType = MplayerPlayType.PLAY_BY_PLAYLIST;
        } else if (StringUtils.isNotBlank(mMusic)) {
            playType = MplayerPlayType.PLAY_BY_OTHER;
        } else {
            playType = null;
        }

        return playType;
    }

    public String getPlaylist() {
        return mPlaylist;
    }

    public String getPlaylistId() {
        return mPlaylistId;
    }

    public String getSearchAlbumIntId() {
        return mSearchAlbumIntId;
    }

    public String getSearchArtistIntId() {
        return mSearchArtistIntId;
    }

    public String getSearchMusicIntId() {
        return mSearchMusicIntId;
    }

    public String getSearchTitleIntId() {
        return mSearchTitleIntId;
    }

    public String getSoundMusicInfoforSearch() {
        return mSoundMusicInfoforSearch;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAttribute(final String src) {
        mAttribute = src;
    }

    public void setIdate(final long llong) {
        mIdate = llong;
    }

    public void setMusicbyOtherAttr() {
        // Takes the first non-blank of title, album, artist, playlist; when none pass, mMusic
        // keeps its current value.
        if (StringUtils.isNotBlank(mTitle)) {
            mMusic = mTitle;
        } else if (StringUtils.isNotBlank(mAlbum)) {
            mMusic = mAlbum;
        } else if (StringUtils.isNotBlank(mArtist)) {
            mMusic = mArtist;
        } else if (StringUtils.isNotBlank(mPlaylist)) {
            mMusic = mPlaylist;
        }
        // All four names are cleared even if none was copied; the IDs are kept.
        mTitle = EMPTY_STR;
        mAlbum = EMPTY_STR;
        mArtist = EMPTY_STR;
        mPlaylist = EMPTY_STR;
    }

    public void setNumSongs(final int nnumber) {
        mNumSongs = nnumber;
    }

    public void setSearchMusicInfo(final String musicid, final String title, final String album, final String artist) {
        mSearchMusicIntId = musicid;
        mSearchTitleIntId = title;
        mSearchAlbumIntId = album;
        mSearchArtistIntId = artist;
    }

    public void setSoundMusicInfoforSearch(final String string) {
        mSoundMusicInfoforSearch = string;
    }
}
