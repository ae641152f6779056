/*
 * Wraps one MusicInfoRecord as a scorable candidate for a track request. normalize builds the
 * lower-cased title, artist and album forms and the combined title-with-artist and
 * title-with-album strings. The constructor runs normalize only when existFlag is true, so until
 * then every derived field is null. scoreTitle scores a query against the title alone, while
 * updateScore uses the combined forms and zeroes the result when the artist or album alone fits
 * better.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model;

import com.draratro.csx.sagent.common.util.common.JapaneseTextConverter;
import com.draratro.csx.sagent.common.util.common.StringUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContainerItemRequest extends ScoredItem {
    private MusicInfoRecord data = null;
    private String normalizedAlbum;
    private String normalizedArtist;
    private String normalizedTitle;
    private String titleByArtist;
    private String titleAlbum;
    private String artistTitle;
    private String albumTitle;
    private String titleKey;
    private String artistKey;
    /**
     * True when the normalized title is one to three printable ASCII characters.
     */
    private boolean shortTitle;
    private String label;
    private String note;
    /**
     * Filled in from outside through the setters; normalization never sets either one.
     */
    private String titleSearchId;
    private String artistSearchId;

    public ContainerItemRequest(MusicInfoRecord record, Locale locale, boolean fromDialogRequest,
            boolean existFlag) {
        data = record;

        if (existFlag) {
            normalize(locale, fromDialogRequest);
        }
    }

    public String getNormalizedArtist() {
        return normalizedArtist;
    }

    public String getNormalizedTitle() {
        return normalizedTitle;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public String getArtistKey() {
        return artistKey;
    }

    public boolean isShortTitle() {
        return shortTitle;
    }

    public String getLabel() {
        return label;
    }

    public String getNote() {
        return note;
    }

    /**
     * @return the search id of the title, or null when the search cache holds none
     */
    public String getSearchId() {
        return titleSearchId;
    }

    /**
     * Sets the search id that the search cache holds for the title.
     */
    public void setTitleSearchId(String searchId) {
        this.titleSearchId = searchId;
    }

    /**
     * Sets the search id that the search cache holds for the artist.
     */
    public void setArtistSearchId(String searchId) {
        this.artistSearchId = searchId;
    }

    /**
     * Can be called later on an object built with existFlag false. The record never returns null
     * text, because MusicInfoRecord replaces null with "".
     */
    public void normalize(Locale locale, boolean fromDialog) {
        Pattern parenRegex = Pattern
                .compile("(.+?)[\\(\\<\\[\\)\\>\\]\\/;:\uff09\uff1e\u300d\u300f\u300b\uff3d\uff0f\uff08\u300c\u300e\u300a\uff1c\uff3b\uff65\u30fb].*");

        // Album and artist keep opening brackets, so the cut falls before them: "Best Of (Live)"
        // becomes "best of".
        normalizedAlbum = data.getAlbum().toLowerCase(locale).replaceAll("vol\\.", "volume")
                .replaceAll("[\\.\\,\uff65\u30fb\uff01\u3000\u301c\\&\\'\\!\\/;:]", " ");
        normalizedAlbum = JapaneseTextConverter.foldAccentsToAscii(normalizedAlbum);

        Matcher m = parenRegex.matcher(normalizedAlbum);
        if (m.find()) {
            normalizedAlbum = m.group(1);
        }
        normalizedAlbum = normalizedAlbum.replaceAll(" +", " ").trim();

        // Unlike Album, artist punctuation becomes spaces instead of being deleted, and "vol." is
        // not expanded here.
        normalizedArtist = data.getArtist().toLowerCase(locale)
                .replaceAll("[\\.\\,\uff65\u30fb\uff01\u3000\u301c\\&\\'\\!\\/;:]", " ");
        normalizedArtist = JapaneseTextConverter.foldAccentsToAscii(normalizedArtist);

        m = parenRegex.matcher(normalizedArtist);
        if (m.find()) {
            normalizedArtist = m.group(1);
        }
        normalizedArtist = normalizedArtist.replaceAll(" +", " ").trim();

        // The title turns opening brackets into spaces, so "Intro (Reprise)" becomes "intro
        // reprise".
        normalizedTitle = data.getTitle().toLowerCase(locale).replaceAll("vol\\.", "volume")
                .replaceAll("[\\.\\,\uff08\u300c\u300e\u300a\uff1c\uff0f\uff06\uff3b\uff65\u30fb\uff01\u3000\u301c\\&\\'\\!\\(\\<\\[\\/;:]", " ");
        normalizedTitle = JapaneseTextConverter.foldAccentsToAscii(normalizedTitle);

        m = parenRegex.matcher(normalizedTitle);
        if (m.find()) {
            normalizedTitle = m.group(1);
        }
        normalizedTitle = normalizedTitle.replaceAll(" +", " ").trim();
        // "abc" or "4 u" gives true; "abcd", a title with non-ASCII characters, or an empty title
        // gives false, because the pattern needs at least one character.
        if (normalizedTitle.matches("^[\\u0020-\\u007E]+$") && (normalizedTitle.length() <= 3)) {
            shortTitle = true;
        } else {
            shortTitle = false;
        }
        // Combined title/artist/album forms compared against queries in updateScore
        titleByArtist = normalizedTitle + " by " + normalizedArtist;
        artistTitle = normalizedArtist + " " + normalizedTitle;
        titleAlbum = normalizedTitle + " " + normalizedAlbum;
        albumTitle = normalizedAlbum + " " + normalizedTitle;

        // The romaji keys are computed only when fromDialog is true; otherwise they keep their
        // previous value, which is null on a new object.
        if (fromDialog) {
            titleKey = JapaneseTextConverter.toRomaji(normalizedTitle);
            artistKey = JapaneseTextConverter.toRomaji(normalizedArtist);
        }
    }

    /**
     * Overwrites any score from updateScore; whichever of the two runs last wins.
     */
    public void scoreTitle(String queryString) {
        setScore(StringUtils.similarityScore(queryString, normalizedTitle));
    }

    /**
     * The best of the four combined forms must at least equal the best of the artist alone and the
     * album alone. Combined 0.7 with artist 0.8 gives 0, while combined 0.8 with album 0.8 keeps
     * 0.8, because a tie is not zeroed.
     */
    public void updateScore(String queryString) {
        float artistAlbumScore = Math.max(StringUtils.similarityScore(queryString, normalizedArtist),
                StringUtils.similarityScore(queryString, normalizedAlbum));
        float titleByArtistScore = StringUtils.similarityScore(queryString, titleByArtist);
        float artistTitleScore = StringUtils.similarityScore(queryString, artistTitle);
        float titleAlbumScore = StringUtils.similarityScore(queryString, titleAlbum);
        float albumTitleScore = StringUtils.similarityScore(queryString, albumTitle);

        titleByArtistScore = Math.max(titleByArtistScore, artistTitleScore);
        titleAlbumScore = Math.max(titleAlbumScore, albumTitleScore);
        float titleScore = Math.max(titleByArtistScore, titleAlbumScore);

        if (titleScore < artistAlbumScore) {
            setScore(0);
        } else {
            setScore(titleScore);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * These getters read the record, which holds "" or "0" where the source value was null.
     */
    public String getAlbum() {
        return data.getAlbum();
    }

    public String getAlbumId() {
        return data.getAlbumId();
    }

    public String getArtist() {
        return data.getArtist();
    }

    public String getArtistId() {
        return data.getArtistId();
    }

    public String getId() {
        return data.getId();
    }

    public long getIdate() {
        return data.getIdate();
    }

    public String getTitle() {
        return data.getTitle();
    }
}
