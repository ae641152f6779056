package com.draratro.csx.sagent.recipe.map.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.recipe.map.api.a4.MapLocationInfo;

/**
 * Reply for this revision, with the same fields as the earlier one but built on the location type
 * from its own package.
 */
public class MapReverseInvokerOutput implements Transportable {

    private MapLocationInfo mLocationInfo;
    private String mTransitMode;
    private String mUseLaunchMapApp;
    private boolean mUseGoogleMap;

    /**
     * ロケーション情報と移動手段を指定するコンストラクター。
     * @param locationInfo ロケーション情報
     * @param transitMode 移動手段
     * @param useMap 使用するアプリ
     * @param isUseGoogleMap Googleマップ利用可能か
     */
    public MapReverseInvokerOutput(MapLocationInfo locationInfo, String transitMode, String useMap, boolean isUseGoogleMap) {
        mLocationInfo = locationInfo;
        mTransitMode = transitMode;
        mUseLaunchMapApp = useMap;
        mUseGoogleMap = isUseGoogleMap;
    }

    /**
     * 移動手段を取得する際のコンストラクター。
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
     * @return 移動手段
     */
    public String getTransitMode() {
        return mTransitMode;
    }

    /**
     * 使用する地図アプリを取得する。
     * @return 使用する地図アプリ
     */
    public String getUseLaunchMapApp() {
        return mUseLaunchMapApp;
    }

    /**
     * Googleマップを使うかの判断を取得する。
     * @return Googleマップが利用できるか
     */
    public boolean isUseGoogleMap() {
        return mUseGoogleMap;
    }
}
