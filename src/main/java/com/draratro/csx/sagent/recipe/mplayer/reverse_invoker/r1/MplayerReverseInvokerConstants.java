/*
 * Holds three attribute keys, ranking, most and less, as static constants; the class declares no
 * instance members or methods.
 */
package com.draratro.csx.sagent.recipe.mplayer.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public final class MplayerReverseInvokerConstants implements Transportable {

    public static final Object ARRTIBUTE_KEY_RANKING = "ranking";

    public static final String ARRTIBUTE_KEY_MOST = "most";

    public static final String ARRTIBUTE_KEY_LESS = "less";
}
