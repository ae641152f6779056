/*
 * Stores the accessory and smartphone battery levels for the p2 presentation type. Each setter
 * writes one int field, and the overriding getter hands it back unchanged. No values are checked
 * or clamped, so whatever int a caller sets is what later readers see.
 */
package com.draratro.csx.sagent.recipe.batterycheck.presentation.p2;

/**
 * {@link BatteryCheckPresentation}の実装クラス。
 *
 *
 */
public final class BatteryCheckPresentationImplement extends BatteryCheckPresentation {
    /**
     * Until setAccessoryBatteryLevel or setSmartPhoneBatteryLevel runs, the matching getter
     * returns the int default of 0.
     */
    private int mAccessoryBatteryLevel;
    private int mSmartPhoneBatteryLevel;

    public BatteryCheckPresentationImplement() {
    }
    
    /**
     * アクセサリのバッテリー残量を返す。
     */
    @Override
    public int getAccessoryBatteryLevel() {
        return mAccessoryBatteryLevel;
    }
    
    /**
     * スマートフォンのバッテリー残量を返す。
     */
    @Override
    public int getSmartPhoneBatteryLevel() {
        return mSmartPhoneBatteryLevel;
    }
    
    /**
     * アクセサリのバッテリー残量を設定する。
     * @param accessoryBatteryLevel アクセサリのバッテリー残量
     */
    public void setAccessoryBatteryLevel(int accessoryBatteryLevel) {
        this.mAccessoryBatteryLevel = accessoryBatteryLevel;
    }
    
    /**
     * スマートフォンのバッテリー残量を設定する。
     * @param smartPhoneBatteryLevel スマートフォンのバッテリー残量
     */
    public void setSmartPhoneBatteryLevel(int smartPhoneBatteryLevel) {
        this.mSmartPhoneBatteryLevel = smartPhoneBatteryLevel;
    }
}
