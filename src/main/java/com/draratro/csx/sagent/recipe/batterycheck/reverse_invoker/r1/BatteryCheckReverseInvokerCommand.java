package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * BatteryCheckReverseInvokerのcommandを表す
 *
 *
 */
public enum BatteryCheckReverseInvokerCommand implements Transportable{
    /** 残量を教える */
    BATTERY_CHECK,
    /** 残量を教える(A3向け)**/
    BATTERY_CHECK_A3,
    /** 残量を教える(Aizu用)**/
    BATTERY_CHECK_AIZU
}
