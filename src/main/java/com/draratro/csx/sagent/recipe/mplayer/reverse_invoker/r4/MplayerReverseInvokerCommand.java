package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * MPlayer Reverse 処理のコマンド種別を表す Enum クラスです。
 * 
 */
public enum MplayerReverseInvokerCommand implements Transportable {
    /**
     * 楽曲検索
     */
    SEARCH_MUSIC,
    /**
     * おまかせ再生
     */
    ANY_MUSIC,
    /**
     * 機能確認
     */
    CHECK_CAPABILITY,
    /**
     * タイトルの通知
     */
    TELL_TITLE,
    /**
     * アーティストの通知
     */
    TELL_ARTIST,
    /**
     * アルバムの通知
     */
    TELL_ALBUM,
    /**
     * サウンドIDの保存
     */
    SAVE_SOUNDID;
}
