package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * バッテリ残量取得COMMANDクラス
 */
public enum BatteryCheckReverseInvokerCommand implements Transportable {
    /**
     * COMMAND_ID:バッテリ残量問合せ
     */
    BATTERY_CHECK,
}
