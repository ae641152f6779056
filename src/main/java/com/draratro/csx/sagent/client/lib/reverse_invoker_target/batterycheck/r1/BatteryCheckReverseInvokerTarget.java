/*
 * Reports the charge levels of the phone and, for some command types, of an accessory, as a pair
 * of status and level slots. invoke checks the input type, then invokeBatteryCheckRequest reads
 * the levels and branches on the command type. For the two-slot commands, getBatteryCheckOutput
 * turns the two success flags into one of four status combinations. A level counts as valid only
 * within 0 to 100 inclusive, and any slot without valid data reports -1.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.batterycheck.r1;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1.BatteryCheckReverseInvokerInput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1.BatteryCheckReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1.BatteryCheckSlotCheckResultStatus;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.battery.BatteryStatusReader;

import java.util.Locale;

/**
 * {@link ReverseInvokerTarget} for battery checks.
 */
public class BatteryCheckReverseInvokerTarget extends
        ReverseInvokerTarget {

    /**
     * The level value placed in a slot when no usable reading exists.
     */
    private static final int NO_BATTERY_LEVEL = -1;

    /**
     * Together with MAX_BATTERY_CHECK_VALUE, this sets the inclusive range a reading must fall in
     * to count as a success.
     */
    private static final int MIN_BATTERY_CHECK_VALUE = 0;

    private static final int MAX_BATTERY_CHECK_VALUE = 100;

    /**
     * Chooses a slot status from each flag. For example, a phone flag of true with 85 and an
     * accessory flag of false give SUCCESS/85 and FAIL_GET_DATA/-1. A failed slot always gets -1,
     * whatever raw level was read.
     */
    private BatteryCheckReverseInvokerOutput getBatteryCheckOutput(
            boolean isPhoneBatterySuccess, int phoneBattery,
            boolean isAccessoryBatterySuccess, int accessoryBattery) {

        if (isPhoneBatterySuccess && isAccessoryBatterySuccess) {
            // CHECK_RESULT_SUCCESS
            return new BatteryCheckReverseInvokerOutput(
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS,
                    phoneBattery,
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS,
                    accessoryBattery);
        } else if (isPhoneBatterySuccess) {
            // CHECK_RESULT_ONLY_PHONE
            return new BatteryCheckReverseInvokerOutput(
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS,
                    phoneBattery,
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA,
                    NO_BATTERY_LEVEL);
        } else if (isAccessoryBatterySuccess) {
            // CHECK_RESULT_ONLY_ACCESSORY
            return new BatteryCheckReverseInvokerOutput(
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA,
                    NO_BATTERY_LEVEL,
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS,
                    accessoryBattery);
        }
        // CHECK_RESULT_FAIL
        return new BatteryCheckReverseInvokerOutput(
                BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA,
                NO_BATTERY_LEVEL,
                BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA,
                NO_BATTERY_LEVEL);
    }

    /**
     * The locals start as "no reading" so that a slot which is never read, such as the accessory
     * when no helper or status exists, ends up as a failure.
     */
    private BatteryCheckReverseInvokerOutput invokeBatteryCheckRequest(
            Context context, BatteryCheckReverseInvokerInput input)
            throws InterruptedException {

        AppContextWrapper appContext = new AppContextWrapper(context);

        int phoneBatteryLevel = NO_BATTERY_LEVEL;
        boolean successPhoneBatteryLevel = false;
        int accessoryBatteryLevel = NO_BATTERY_LEVEL;
        boolean successAccessoryBatteryLevel = false;

        BatteryStatus accessoryBatteryStatus = null;

        switch (input.getCommandType()) {
            // These two command types fall through to one shared branch, which reads both the
            // phone and the accessory.
            case BATTERY_CHECK_A3:
            case BATTERY_CHECK_AIZU: {
                // Get Phone Battery
                phoneBatteryLevel = getPhoneBattery(appContext);
                successPhoneBatteryLevel = successBatteryCheck(phoneBatteryLevel);
                // Get Accessory Battery
                ReverseInvokerHelper helper = getHelper();
                // A missing helper is treated like a missing accessory status, and neither case
                // throws.
                accessoryBatteryStatus = (null != helper) ? helper
                        .getAccessoryBatteryStatus() : null;
                if (null != accessoryBatteryStatus) {
                    accessoryBatteryLevel = accessoryBatteryStatus.getLevel();
                    // An out-of-range accessory level, such as 120, leaves the flag false, so
                    // getBatteryCheckOutput reports that slot as FAIL_GET_DATA with -1.
                    successAccessoryBatteryLevel = successBatteryCheck(accessoryBatteryLevel);
                }
                return getBatteryCheckOutput(successPhoneBatteryLevel,
                        phoneBatteryLevel, successAccessoryBatteryLevel,
                        accessoryBatteryLevel);
            }
            // Reads the phone only, so the accessory slot is NO_CHECK rather than a failure.
            case BATTERY_CHECK: {
                // Get Phone Battery
                phoneBatteryLevel = getPhoneBattery(appContext);
                if (successBatteryCheck(phoneBatteryLevel)) {
                    // CHECK_RESULT_ONLY_PHONE
                    return new BatteryCheckReverseInvokerOutput(
                            BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS,
                            phoneBatteryLevel,
                            BatteryCheckSlotCheckResultStatus.NO_CHECK,
                            NO_BATTERY_LEVEL);
                }
                // CHECK_RESULT_FAIL
                return new BatteryCheckReverseInvokerOutput(
                        BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA,
                        phoneBatteryLevel,
                        BatteryCheckSlotCheckResultStatus.NO_CHECK,
                        NO_BATTERY_LEVEL);
            }
            // Other command types return null, and invoke passes it straight back to its caller.
            default:
                // 対応範囲外
                return null;
        }
    }

    /**
     * Returns false below 0 or above 100. For example, -1 gives false, while 0 and 100 both give
     * true.
     */
    private boolean successBatteryCheck(int battery) {
        return (battery < MIN_BATTERY_CHECK_VALUE || battery > MAX_BATTERY_CHECK_VALUE) ? false
                : true;
    }

    /**
     * Protected so that a subclass can supply a phone level without reading the real battery
     * status.
     */
    protected int getPhoneBattery(AppContextWrapper appContext) {
        return BatteryStatusReader.readStatus(appContext).getLevel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object invoke(Context context, Object input, Locale locale)
            throws InterruptedException {

        // Any non-matching input makes Guava throw IllegalArgumentException.
        Preconditions.checkArgument(input instanceof BatteryCheckReverseInvokerInput);
        return invokeBatteryCheckRequest(context,
                (BatteryCheckReverseInvokerInput) input);
    }
}
