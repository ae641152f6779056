package com.draratro.csx.sagent.recipe.batterycheck.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * バッテリー残量確認に関連したPresentationの型を表す。
 *
 *
 */
public abstract class BatteryCheckPresentation extends BasePresentation {
    
    /**
     * アクセサリのバッテリー残量を返す。
     */
    public abstract int getAccessoryBatteryLevel();
    
    /**
     * スマートフォンのバッテリー残量を返す。
     */
    public abstract int getSmartPhoneBatteryLevel();
}
