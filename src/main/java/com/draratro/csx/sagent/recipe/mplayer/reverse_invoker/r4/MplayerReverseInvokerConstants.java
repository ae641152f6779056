package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * MplayerReverseInvokerの定数管理クラスです。
 * 
 */
public final class MplayerReverseInvokerConstants implements Transportable {

    // ***************************
    // 共通定数
    // ***************************

    /**
     * ランキング指定用の属性キー。
     */
    public static final Object ARRTIBUTE_KEY_RANKING = "ranking";

    /**
     * 「most」指定用の属性キー。
     */
    public static final String ARRTIBUTE_KEY_MOST = "most";

    /**
     * 「less」指定用の属性キー。
     */
    public static final String ARRTIBUTE_KEY_LESS = "less";

}
