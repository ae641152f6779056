/*
 * Lists the one command a reverse-invoker request can carry: fetch latitude and longitude.
 */
package com.draratro.csx.sagent.recipe.map.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum MapReverseInvokerCommand implements Transportable {

    /** 緯度経度取得 */
    GET_LATITUDE_LONGITUDE

}
