/*
 * Keeps a playlist's id and name with a lower-cased copy of the name that has dots, commas and the
 * other listed marks removed. A query is scored as the better match of that copy on its own or
 * followed by " playlist", so "road trip" and "road trip playlist" are both compared for a
 * playlist named "Road Trip".
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.mplayer.media.model;

import com.draratro.csx.sagent.common.util.common.StringUtils;

import java.util.Locale;

public class Playlist extends ScoredItem {
    private String normalizedName;
    private String playlistName;
    private String playlistId;
    private String mName;

    public Playlist(String id, String name, Locale locale) {
        playlistId = id;
        mName = name;
        normalizedName = name.toLowerCase(locale).replaceAll("[\\.\\,\uff65\u30fb]", "");
        playlistName = normalizedName + " playlist";
    }

    public String getNormalizedName() {
        return normalizedName;
    }

    public void updateScore(String queryString) {
        float l = StringUtils.similarityScore(queryString, playlistName);
        float r = StringUtils.similarityScore(queryString, normalizedName);
        setScore(Math.max(l, r));
    }

    public String getID() {
        return playlistId;
    }

    public String getName() {
        return mName;
    }
}
