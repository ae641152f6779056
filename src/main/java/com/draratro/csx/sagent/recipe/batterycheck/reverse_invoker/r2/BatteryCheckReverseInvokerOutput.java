/*
 * Holds the result of a battery level query for two slots, the smartphone and an accessory. Each
 * slot has a BatteryCheckSlotCheckResultStatus and an integer level. Values are set only through
 * the four-argument constructor, since the class has no setters.
 */
package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * バッテリ残量取得OUTPUTクラス
 */
public class BatteryCheckReverseInvokerOutput implements Transportable {
    /** スマホのバッテリ残量取得結果 */
    private BatteryCheckSlotCheckResultStatus mSmartphoneBatteryCheckResult;
    /** スマホのバッテリ残量 */
    private int mSmartphoneBatteryLevel;
    /** アクセサリのバッテリ残量取得結果 */
    private BatteryCheckSlotCheckResultStatus mAccessoryBatteryCheckResult;
    /** アクセサリのバッテリ残量 */
    private int mAccessoryBatteryLevel;

    /**
     * Leaves both statuses null and both levels 0, and no method of this class sets them
     * afterwards.
     */
    public BatteryCheckReverseInvokerOutput() {
    }

    /**
     * コンストラクタ
     * @param smartDeviceBatteryCheckResult スマホのバッテリ残量取得結果
     * @param smartphoneBatteryLevel スマホのバッテリ残量
     * @param accessoryBatteryCheckResult アクセサリのバッテリ残量取得結果
     * @param accessoryBatteryLevel アクセサリのバッテリ残量
     */
    public BatteryCheckReverseInvokerOutput(
        final BatteryCheckSlotCheckResultStatus smartDeviceBatteryCheckResult,
        final int smartphoneBatteryLevel,
        final BatteryCheckSlotCheckResultStatus accessoryBatteryCheckResult,
        final int accessoryBatteryLevel) {
        // Each argument is stored as given: levels get no range check, and statuses get no null
        // check.
        this.mSmartphoneBatteryCheckResult = smartDeviceBatteryCheckResult;
        this.mSmartphoneBatteryLevel = smartphoneBatteryLevel;
        this.mAccessoryBatteryCheckResult = accessoryBatteryCheckResult;
        this.mAccessoryBatteryLevel = accessoryBatteryLevel;
    }

    public BatteryCheckSlotCheckResultStatus getAccessoryBatteryCheckResult() {
        return mAccessoryBatteryCheckResult;
    }

    public int getAccessoryBatteryLevel() {
        return mAccessoryBatteryLevel;
    }

    public BatteryCheckSlotCheckResultStatus getSmartphoneBatteryCheckResult() {
        return mSmartphoneBatteryCheckResult;
    }

    public int getSmartphoneBatteryLevel() {
        return mSmartphoneBatteryLevel;
    }

}
