package com.draratro.csx.sagent.recipe.mplayer.api.a4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Shared key strings; intent extras under the ID keys carry long values, while the item class
 * keeps IDs as strings.
 */
public class MplayerConstParam implements Transportable {

    /** Sessionからの選択した曲情報を管理 */
    public static final String MUSIC_NOTIFICATION_KEY = "mplayer_music_notification_type";

    /** Music曲名の喋るモード*/
    public static final String SONG_TITLE_SPEAK_KEY = "mplayer_song_title_speak_type";

    /** Bluetooth接続状態を管理*/
    public static final String BT_CONNECTION_CONTROLED = "BT_CONTROLED";

    /** intent extraで渡されるキー Key for Artist ID long extra */
    public static final String MPLAYER_INTENT_ARTISTID_KEY = "artistid_key";

    /** intent extraで渡されるキー Key for Albim ID long extra */
    public static final String MPLAYER_INTENT_ALBUMID_KEY = "albumid_key";

    /** intent extraで渡されるキー Key for Playlist ID long extra */
    public static final String MPLAYER_INTENT_PLAYLISTID_KEY = "playlistid_key";

    /** intent extraで渡されるキー Key for Music ID long extra */
    public static final String MPLAYER_INTENT_MUSICID_KEY = "musicid_key";

}
