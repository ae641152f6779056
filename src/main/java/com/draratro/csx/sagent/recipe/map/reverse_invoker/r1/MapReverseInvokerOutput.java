/*
 * Carries the location result of a reverse-invoker request as a MapLocationInfo from the a2 map
 * API. The no-argument constructor leaves the location null, so callers of getLocationInfo must
 * handle null when that constructor was used.
 */
package com.draratro.csx.sagent.recipe.map.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.map.api.a2.MapLocationInfo;

public class MapReverseInvokerOutput implements Transportable {

    private MapLocationInfo mLocationInfo;

    /**
     * デフォルトコンストラクタ
     */
    public MapReverseInvokerOutput() {
        super();
    }

    /**
     * コンストラクタ
     *
     * @param locationInfo 緯度経度情報
     */
    public MapReverseInvokerOutput(MapLocationInfo locationInfo) {
        mLocationInfo = locationInfo;
    }

    /**
     * 緯度経度の取得
     *
     * @return the locationInfo
     */
    public MapLocationInfo getLocationInfo() {
        return mLocationInfo;
    }
}
