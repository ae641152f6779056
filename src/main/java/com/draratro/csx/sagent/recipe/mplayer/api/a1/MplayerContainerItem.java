/*
 * Describes one piece of music content by name and ID for track, album, artist and playlist, plus
 * a free MUSIC text, a song count, an idate value and search data. getPlayType picks a play type
 * from which name-and-ID pairs are both non-blank. setMusicbyOtherAttr folds the names into MUSIC,
 * after which getPlayType can only return PLAY_BY_OTHER or null. Both constructors leave the
 * search data null; only setSearchMusicInfo and setSoundMusicInfoforSearch fill it.
 */
package com.draratro.csx.sagent.recipe.mplayer.api.a1;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

/**
 * mplayer data contents
 */
public final class MplayerContainerItem implements Transportable, Serializable {

    /**
     * Text used for PLAY_BY_OTHER. getPlayType checks it last, and setMusicbyOtherAttr can
     * overwrite it with the first non-blank name.
     */
    private String mMusic;
    private String mAlbum;
    private String mArtist;
    private String mPlaylist;
    private String mTitle;
    private String mAttribute;
    private String mAlbumId;
    private String mArtistId;
    private String mPlaylistId;
    private String mMusicId;

    /**
     * Not set by the full constructor, so it is 0 until setNumSongs is called; the copy
     * constructor carries it over.
     */
    private int mNumSongs;

    /**
     * Zero after the full constructor, copied by the copy constructor, and changed only through
     * setIdate.
     */
    private long mIdate;

    /**
     * This field and the four search IDs below are search-only data. They are never copied, so
     * items rebuilt in MplayerApiBox.clone lose them.
     */
    private String mSoundMusicInfoforSearch;

    private String mSearchArtistIntId;
    private String mSearchTitleIntId;
    private String mSearchAlbumIntId;
    private String mSearchMusicIntId;


    /**
     * 全ての項目を指定してインスタンスを作成します。
     */
    public MplayerContainerItem(String music, String title, String album, String artist
            , String playlist, String attribute, String albumId, String artistId
            , String playlistId, String musicId) {
        // Argument order is music, title, album, artist, which differs from the field order, so
        // swapped arguments still compile.
        mMusic = music;
        mTitle = title;
        mAlbum = album;
        mArtist = artist;
        mPlaylist = playlist;
        mAttribute = attribute;
        mAlbumId = albumId;
        mArtistId = artistId;
        mPlaylistId = playlistId;
        mMusicId = musicId;
        // 検索用の各種IDと mSoundMusicInfoforSearch は設定しない（NULLになる）

        mIdate = 0L;
    }

    /**
     * 渡された MplayerContainerItem から一部の項目をコピーして作成します。
     * 検索用の情報はコピーしません。
     *
     * @param src コピー元の MplayerContainerItem
     */
    public MplayerContainerItem(MplayerContainerItem src) {
        // Reads src fields directly, so a null src throws NullPointerException at the first
        // access.
        mMusic = src.mMusic;
        mTitle = src.mTitle;
        mAlbum = src.mAlbum;
        mArtist = src.mArtist;
        mPlaylist = src.mPlaylist;
        mAttribute = src.mAttribute;
        mAlbumId = src.mAlbumId;
        mArtistId = src.mArtistId;
        mPlaylistId = src.mPlaylistId;
        mMusicId = src.mMusicId;

        // Unlike the full constructor, which leaves the count at 0 and sets idate to 0, these two
        // are carried over from src.
        mNumSongs = src.mNumSongs;
        mIdate = src.mIdate;
    }

    /**
     * True only when both strings pass StringUtils.isNotBlank. A pair with one blank part counts
     * as empty, so a name without its ID never selects a play type.
     */
    private boolean isNotEmptyTwoWords(final String word1, final String word2) {
        return (StringUtils.isNotBlank(word1) && StringUtils.isNotBlank(word2)) ? true : false;
    }

    /**
     * Returns album.
     *
     * @return
     *              - ALBUM.
     */
    public String getAlbum() {
        return mAlbum;
    }

    /**
     * Returns album id.
     *
     * @return
     *              - ALBUM ID.
     */
    public String getAlbumId() {
        return mAlbumId;
    }

    /**
     * Returns artist.
     *
     * @return
     *              - ARTIST.
     */
    public String getArtist() {
        return mArtist;
    }

    /**
     * Returns artist id.
     *
     * @return
     *              - ARTIST ID.
     */
    public String getArtistId() {
        return mArtistId;
    }

    /**
     * Returns attribute.
     *
     * @return
     *              - ATTRIBUTE.
     */
    public String getAttribute() {
        return mAttribute;
    }

    /**
     * idateを取得する。
     */
    public long getIdate() {
        return mIdate;
    }

    /**
     * Returns music.
     *
     * @return
     *              - MUSIC.
     */
    public String getMusic() {
        return mMusic;
    }

    /**
     * Returns music id.
     *
     * @return
     *              - MUSIC ID.
     */
    public String getMusicId() {
        return mMusicId;
    }

    /**
     * Returns num songs.
     *
     * @return
     *              - NUM SONGS.
     */
    public int getNumSongs() {
        return mNumSongs;
    }

    /**
     * 再生種別を取得します。 再生種別の判断優先度は下記のとおりです。 TITLE > ALBUM > ARTIST > PLAYLIST > OTHER
     *
     * @return 再生種別
     */
    public MplayerPlayType getPlayType() {
        // Each level needs both the name and its ID, and the title pairs with the music ID, not
        // with MUSIC. For example, title "A" with a blank music ID but album "B" with album ID "1"
        // gives PLAY_BY_ALBUM.
        if (isNotEmptyTwoWords(mTitle, mMusicId)) {
            return MplayerPlayType.PLAY_BY_TITLE;
        }
        if (isNotEmptyTwoWords(mAlbum, mAlbumId)) {
            return MplayerPlayType.PLAY_BY_ALBUM;
        }
        if (isNotEmptyTwoWords(mArtist, mArtistId)) {
            return MplayerPlayType.PLAY_BY_ARTIST;
        }
        if (isNotEmptyTwoWords(mPlaylist, mPlaylistId)) {
            return MplayerPlayType.PLAY_BY_PLAYLIST;
        }
        if (StringUtils.isNotBlank(mMusic)) {
            return MplayerPlayType.PLAY_BY_OTHER;
        }
        // Reached when no pair is complete and MUSIC is blank, so callers must handle a null play
        // type.
        return null;
    }

    /**
     * Returns playlist.
     *
     * @return
     *              - PLAYLIST.
     */
    public String getPlaylist() {
        return mPlaylist;
    }

    /**
     * Returns playlist id.
     *
     * @return
     *              - PLAYLIST ID.
     */
    public String getPlaylistId() {
        return mPlaylistId;
    }

    /**
     * Null unless setSearchMusicInfo was called on this very instance, since copies never carry
     * search IDs; the same holds for the three getters below.
     */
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

    /**
     * Null unless setSoundMusicInfoforSearch was called on this very instance.
     */
    public String getSoundMusicInfoforSearch() {
        return mSoundMusicInfoforSearch;
    }

    /**
     * Returns title.
     *
     * @return
     *              - TITLE.
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * getPlayType does not read the attribute, so changing it leaves the play type as it was.
     */
    public void setAttribute(String attribute) {
        mAttribute = attribute;
    }

    public void setIdate(long idate) {
        mIdate = idate;
    }

    /**
     * mplayerのapi属性がPLAY_BY_OTHERとして使うための、MUSIC欄作成を行う。
     *
     */
    public void setMusicbyOtherAttr() {
        // MUSIC欄を入力された属性から設定する。
        if (StringUtils.isNotBlank(mTitle)) {
            // Only the first non-blank name wins, in the order title, album, artist, playlist.
            // When all four are blank, no branch runs and MUSIC keeps its previous value.
            mMusic = mTitle;
        } else if (StringUtils.isNotBlank(mAlbum)) {
            mMusic = mAlbum;
        } else if (StringUtils.isNotBlank(mArtist)) {
            mMusic = mArtist;
        } else if (StringUtils.isNotBlank(mPlaylist)) {
            mMusic = mPlaylist;
        }
        // MUSIC以下の項目を初期化。
        mTitle = "";
        // Blanking the names while leaving the IDs in place makes every pair check in getPlayType
        // fail. For example, title "A" and album "B" become MUSIC "A" with the other names empty,
        // which resolves to PLAY_BY_OTHER.
        mAlbum = "";
        mArtist = "";
        mPlaylist = "";
    }

    public void setNumSongs(int num_songs) {
        mNumSongs = num_songs;
    }

    /**
     * Sets all four search IDs at once and replaces any earlier values. The parameter order is
     * music, title, album, artist.
     */
    public void setSearchMusicInfo(String searchMusicId, String searchTitleId, String searchAlbumId,
            String searchArtistId) {
        mSearchMusicIntId = searchMusicId;
        mSearchTitleIntId = searchTitleId;
        mSearchAlbumIntId = searchAlbumId;
        mSearchArtistIntId = searchArtistId;
    }

    /**
     * The only way this value becomes non-null; neither constructor sets it.
     */
    public void setSoundMusicInfoforSearch(String soundMusicInfo) {
        mSoundMusicInfoforSearch = soundMusicInfo;
    }
}
