/*
 * Holds string constants shared by the music-player code. These are key names for artist, album,
 * music and playlist IDs, two keys for the song-title speech and music notification types, and one
 * Bluetooth-control value.
 */
package com.draratro.csx.sagent.recipe.mplayer.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class MplayerConstParam implements Transportable {

    public static final String MPLAYER_INTENT_ARTISTID_KEY = "artistid_key";
    public static final String MPLAYER_INTENT_ALBUMID_KEY = "albumid_key";
    public static final String MPLAYER_INTENT_MUSICID_KEY = "musicid_key";
    public static final String MPLAYER_INTENT_PLAYLISTID_KEY = "playlistid_key";
    public static final String SONG_TITLE_SPEAK_KEY = "mplayer_song_title_speak_type";
    public static final String MUSIC_NOTIFICATION_KEY = "mplayer_music_notification_type";

    public static final String BT_CONNECTION_CONTROLED = "BT_CONTROLED";

}
