package com.draratro.csx.sagent.recipe.mplayer.api.a1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * 音楽コンテンツ再生種別
 */
public enum MplayerPlayType implements Transportable {

    /** 全て指定（タイトル指定） */
    PLAY_BY_TITLE,

    /** アーティスト指定 */
    PLAY_BY_ARTIST,

    /** アルバム指定 */
    PLAY_BY_ALBUM,

    /** プレイリスト指定 */
    PLAY_BY_PLAYLIST,

    /** その他指定（指名なし等） */
    PLAY_BY_OTHER
}
