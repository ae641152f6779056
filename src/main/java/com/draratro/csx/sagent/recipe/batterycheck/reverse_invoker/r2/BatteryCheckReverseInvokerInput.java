/*
 * Carries the command type for a battery level request. BATTERY_CHECK is the only value its enum
 * defines, and the setter can replace the value set by the constructor.
 */
package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * バッテリ残量取得INPUTクラス
 */
public class BatteryCheckReverseInvokerInput implements Transportable {
    /**
     * Neither the constructor nor the setter checks this for null.
     */
    private BatteryCheckReverseInvokerCommand mCommandType;

    /**
     * コンストラクタ
     * @param commandType COMMANDタイプ
     */
    public BatteryCheckReverseInvokerInput(final BatteryCheckReverseInvokerCommand commandType) {
        this.mCommandType = commandType;
    }

    public BatteryCheckReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    public void setCommandType(final BatteryCheckReverseInvokerCommand mCommandType) {
        this.mCommandType = mCommandType;
    }
}
