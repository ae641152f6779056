/*
 * Builds normalized search forms of an album name and its artist once, at construction, so that
 * later queries can be scored against them. Each string is lower-cased with the given locale, has
 * punctuation spaced out or dropped, has accents folded, is cut at its first bracket or separator,
 * and has its spaces collapsed. updateScore compares a query with the combined forms and stores
 * the result through ScoredItem.setScore. Both the album and the artist must be non-null, because
 * the constructor dereferences them straight away.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model;

import com.draratro.csx.sagent.common.util.common.JapaneseTextConverter;
import com.draratro.csx.sagent.common.util.common.StringUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Album extends ScoredItem {
    private String mArtist = null;
    private String mId = null;
    private String mAlbum = null;
    /**
     * Opening brackets become spaces before the cut, so text inside them survives: "Greatest Hits
     * (Remastered)" becomes "greatest hits remastered".
     */
    private String normalizedAlbum;
    private String normalizedArtist;
    private String albumByArtist;
    private String artistAlbum;
    private String albumKey;
    private String tag;

    public Album(String ID, String artist, String album, Locale locale) {
        mAlbum = album;
        mArtist = artist;
        mId = ID;

        Pattern parenRegex = Pattern
                .compile("(.+?)[\\(\\<\\[\\)\\>\\]\\/;:\uff09\uff1e\u300d\u300f\u300b\uff3d\uff0f\uff08\u300c\u300e\u300a\uff1c\uff3b\uff65\u30fb].*");

        // "vol." is expanded before dots turn into spaces, so "Vol. 2" becomes "volume 2".
        normalizedAlbum = album.toLowerCase(locale)
                .replaceAll("vol\\.", "volume")
                .replaceAll("[\\.\\,\uff08\u300c\u300e\u300a\uff1c\uff0f\uff06\uff3b\uff65\u30fb\uff01\u3000\u301c\\&\\'\\!\\(\\<\\[\\/;:]", " ");
        normalizedAlbum = JapaneseTextConverter.foldAccentsToAscii(normalizedAlbum);

        Matcher m = parenRegex.matcher(normalizedAlbum);
        // find() keeps the shortest non-empty prefix before the first separator; a separator at
        // index 0 stays in that prefix, because the group needs at least one character.
        if (m.find()) {
            normalizedAlbum = m.group(1);
        }
        normalizedAlbum = normalizedAlbum.replaceAll(" +", " ").trim();

        // Here dots, commas and the other listed marks are deleted, not spaced, so "Dr. Dre"
        // becomes "dr dre".
        normalizedArtist = artist.toLowerCase(locale).replaceAll("[\\.\\,\uff65\u30fb]", "");
        normalizedArtist = JapaneseTextConverter.foldAccentsToAscii(normalizedArtist);

        m = parenRegex.matcher(normalizedArtist);
        if (m.find()) {
            normalizedArtist = m.group(1);
        }
        normalizedArtist = normalizedArtist.replaceAll(" +", " ").trim();

        // Opening brackets are kept here, so the cut falls before them: "Greatest Hits
        // (Remastered)" becomes "greatest hits".
        String shortAlbum = album.toLowerCase(locale).replaceAll("vol\\.", "volume")
                .replaceAll("[\\.\\,\uff65\u30fb\uff01\u3000\u301c\\&\\'\\!\\/;:]", " ");
        shortAlbum = JapaneseTextConverter.foldAccentsToAscii(shortAlbum);
        m = parenRegex.matcher(shortAlbum);
        if (m.find()) {
            shortAlbum = m.group(1);
        }
        shortAlbum = shortAlbum.replaceAll(" +", " ").trim();

        // Combined album/artist forms compared against queries in updateScore
        albumByArtist = shortAlbum + " by " + normalizedArtist;
        artistAlbum = normalizedArtist + " " + shortAlbum;

        albumKey = JapaneseTextConverter.toRomaji(normalizedAlbum);
    }

    public String getNormalizedAlbum() {
        return normalizedAlbum;
    }

    public String getNormalizedArtist() {
        return normalizedArtist;
    }

    public String getAlbumKey() {
        return albumKey;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Takes the better of the two combined forms, but scores 0 when the artist alone fits the
     * query better. For example, combined 0.6 with artist 0.7 gives 0, while combined 0.6 with
     * artist 0.5 keeps 0.6, so an artist-only query does not select an album.
     */
    public void updateScore(String queryString) {
        float titleScore = StringUtils.similarityScore(queryString, albumByArtist);
        float bodyScore = StringUtils.similarityScore(queryString, artistAlbum);
        float artistScore = StringUtils.similarityScore(queryString, normalizedArtist);

        titleScore = Math.max(titleScore, bodyScore);
        if (artistScore > titleScore) {
            setScore(0);
        } else {
            setScore(titleScore);
        }
    }

    /**
     * Set only by callers; it plays no part in scoring.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getId() {
        return mId;
    }
}
