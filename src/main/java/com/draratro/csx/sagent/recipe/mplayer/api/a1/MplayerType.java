/*
 * Lists the music-player actions that a request box can name: start playback, resume, pause, skip,
 * go back, volume up and down, mute, and report the current track.
 */
package com.draratro.csx.sagent.recipe.mplayer.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum MplayerType implements Transportable {
    /** music再生 */
    PLAY_MUSIC,

    /** music再生(再開) */
    CONTROL_PLAY,

    /** music一時停止 */
    CONTROL_PAUSE,

    /** 楽曲スキップ */
    CONTROL_SKIP,

    /** 楽曲戻し */
    CONTROL_PREV,

    /** 音量アップ */
    CONTROL_VOL_UP,

    /** 音量ダウン */
    CONTROL_VOL_DOWN,

    /** ミュート */
    CONTROL_MUTE,

    /** 現在の楽曲情報 */
    TELL_MUSIC_INFO
}
