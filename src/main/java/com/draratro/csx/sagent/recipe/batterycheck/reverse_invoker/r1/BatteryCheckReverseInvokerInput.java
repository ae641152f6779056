/*
 * Wraps the single command sent to the battery-check reverse invoker. The constructor sets it and
 * the setter may replace it later; neither checks the value, so null is stored as given.
 */
package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * BatteryCheckReverseInvokerのInput
 *
 *
 */
public class BatteryCheckReverseInvokerInput implements Transportable{

    /** Commandタイプ */
    private BatteryCheckReverseInvokerCommand mCommandType;
    
    /**
     * Constructor
     * @param commandType Commandタイプ
     */
    public BatteryCheckReverseInvokerInput(BatteryCheckReverseInvokerCommand commandType){
        this.mCommandType = commandType;
    }

    /**
     * @return the commandType
     */
    public BatteryCheckReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    /**
     * @param commandType the commandType to set
     */
    public void setCommandType(BatteryCheckReverseInvokerCommand commandType) {
        // Overwrites the command given at construction, so any later getCommandType call returns
        // this value instead.
        this.mCommandType = commandType;
    }

}
