/*
 * Carries a battery-check reply that holds a result status and a level for each of two slots, the
 * accessory and the smartphone. All four values come only from the four-argument constructor and
 * are read through getters; there are no setters.
 */
package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * BatteryCheckReverseInvokerのOutput
 *
 *
 */
public class BatteryCheckReverseInvokerOutput implements Transportable{

    /**AccessoryBatteryの結果*/
    private BatteryCheckSlotCheckResultStatus mAccessoryBatteryCheckResult;

    /**アクセサリバッテリーの残量*/
    private int mAccessoryBatteryLevel;

    /**スマートフォンバッテリーの結果*/
    private BatteryCheckSlotCheckResultStatus mSmartphoneBatteryCheckResult;

    /**スマートフォンバッテリーの残量*/
    private int mSmartphoneBatteryLevel;

    /**
     * With this constructor both statuses stay null and both levels stay 0.
     */
    public BatteryCheckReverseInvokerOutput() {
    }
    
    /**
     * Takes the smartphone pair first and the accessory pair second, the reverse of the field
     * order. Both pairs have the same types, so swapping them at a call site compiles silently and
     * mixes up the slots.
     */
    public BatteryCheckReverseInvokerOutput(BatteryCheckSlotCheckResultStatus sBatteryResult, int sBatteryLevel, BatteryCheckSlotCheckResultStatus aBatteryResult, int aBatteryLevel) {
        this.mSmartphoneBatteryCheckResult = sBatteryResult;
        this.mSmartphoneBatteryLevel = sBatteryLevel;
        this.mAccessoryBatteryCheckResult = aBatteryResult;
        this.mAccessoryBatteryLevel = aBatteryLevel;
    }

    /**
     * @return the mAccessoryBatteryCheckResult
     */
    public BatteryCheckSlotCheckResultStatus getAccessoryBatteryCheckResult() {
        return mAccessoryBatteryCheckResult;
    }
    
    /**
     * @return the mAccessoryBatteryLevel
     */
    public int getAccessoryBatteryLevel() {
        return mAccessoryBatteryLevel;
    }

    /**
     * @return mSmartphoneBatteryCheckResult
     */
    public BatteryCheckSlotCheckResultStatus getSmartphoneBatteryCheckResult() {
        return mSmartphoneBatteryCheckResult;
    }

    /**
     * @return mSmartphoneBatteryLevel
     */
    public int getSmartphoneBatteryLevel() {
        return mSmartphoneBatteryLevel;
    }
}
