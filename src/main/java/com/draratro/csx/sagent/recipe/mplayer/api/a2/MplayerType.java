package com.draratro.csx.sagent.recipe.mplayer.api.a2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * サーバーから受信したタイプを種類分けのenum値
 * <pre>
 * 1.MusicInfoを読んでServerに情報を送る。
 * 2.Control:Android端末のControlSessionを呼ぶ。
 * 3.Filter:選択された歌をFiltering
 * </pre>
 *
  */
public enum MplayerType implements Transportable {
    /**
     * load動作に関しては、ツリーを表示する。再生を行う。
     */
    PLAY_MUSIC,
    /**
     * Control Session動作に関しては、多様な選択する内容によって自動処理される。  再生
     */
    CONTROL_PLAY,
    /**
     * Control Session動作に関しては、多様な選択する内容によって自動処理される。  一時停止
     */
    CONTROL_PAUSE,
    /**
     * Control Session動作に関しては、多様な選択する内容によって自動処理される。  次の曲
     */
    CONTROL_SKIP,
    /**
     * Control Session動作に関しては、多様な選択する内容によって自動処理される。  前の曲
     */
    CONTROL_PREV,
    /**
     * Control Session動作に関しては、多様な選択する内容によって自動処理される。  ボリュームアップ
     */
    CONTROL_VOL_UP,
    /**
     * Control Session動作に関しては、多様な選択する内容によって自動処理される。   ボリュームダウン
     */
    CONTROL_VOL_DOWN,
    /**
     * Control Session動作に関しては、多様な選択する内容によって自動処理される。   Mute
     */
    CONTROL_MUTE,
    /**
     * Filter Session動作に関しては、２つのRowが選択された場合、フィルタリング機能を呼ぶ。
     */
    TELL_MUSIC_INFO;

}
