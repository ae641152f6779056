/*
 * Carries the result of a reverse-invoker request: an optional location, the chosen transit mode,
 * the map app to launch and a Google Maps flag. The two constructors differ only in whether a
 * location is given. Every field is set at construction and has no setter, so an instance does not
 * change after it is built.
 */
package com.draratro.csx.sagent.recipe.map.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.map.api.a2.MapLocationInfo;

public class MapReverseInvokerOutput implements Transportable {

    /**
     * Left null by the three-argument constructor, so getLocationInfo may return null.
     */
    private MapLocationInfo mLocationInfo;
    private String mTransitMode;
    private String mUseLaunchMapApp;
    /**
     * Returned by isUseGoogleMap. Neither constructor checks it against the map-app string, so the
     * two values can disagree.
     */
    private boolean mUseGoogleMap;

    public MapReverseInvokerOutput(MapLocationInfo locationInfo, String transitMode, String useMap, boolean isUseGoogleMap) {
        mLocationInfo = locationInfo;
        mTransitMode = transitMode;
        mUseLaunchMapApp = useMap;
        mUseGoogleMap = isUseGoogleMap;
    }

    /**
     * 移動手段を取得する際のコンストラクター
     * @param transitMode 移動手段
     * @param useMap どのマップアプリを使うか
     * @param isUseGoogleMap Googleマップが使用できるか
     */
    public MapReverseInvokerOutput(String transitMode, String useMap, boolean isUseGoogleMap) {
        mTransitMode = transitMode;
        mUseLaunchMapApp = useMap;
        mUseGoogleMap = isUseGoogleMap;
    }

    /**
     * 緯度経度の取得
     *
     * @return the locationInfo
     */
    public MapLocationInfo getLocationInfo() {
        return mLocationInfo;
    }

    /**
     * ユーザーが選択した移動手段を取得する。
     */
    public String getTransitMode() {
        return mTransitMode;
    }

    /**
     * 使用する地図アプリを取得する。
     */
    public String getUseLaunchMapApp() {
        return mUseLaunchMapApp;
    }

    /**
     * Googleマップを使うかの判断を取得する。
     */
    public boolean isUseGoogleMap() {
        return mUseGoogleMap;
    }
}
