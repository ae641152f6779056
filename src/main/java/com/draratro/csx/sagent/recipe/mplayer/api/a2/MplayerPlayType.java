package com.draratro.csx.sagent.recipe.mplayer.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * ブラウジングから選択した音楽情報の属性を選別する為に使用用enum
 *
 * <pre>
 *  Title[タイトル], Artist[歌手], Album[アルバム], Playlist[プレイリスト]
 *  Playするとき、根本的な情報はIDのため、IDを持っているTitleより再生！
 *  つまりタイトルかアーティストかーーーーー＞表示するものが違ってもタイトルを優先的に再生
 * </pre>
 *
  */
public enum MplayerPlayType implements Transportable {
    /**
     * The order of constants does not decide priority; MplayerContainerItem.getPlayType checks
     * title, album, artist, then playlist.
     */
    PLAY_BY_TITLE, PLAY_BY_ARTIST, PLAY_BY_ALBUM, PLAY_BY_PLAYLIST, PLAY_BY_OTHER;
}
