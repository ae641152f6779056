/*
 * Reports the phone battery level together with an accessory level, if the helper can supply one,
 * as two status and level slots. invoke checks the input type, and only the BATTERY_CHECK command
 * is handled; the phone reading must lie in 0 to 100, while the accessory reading is accepted when
 * its status object reports a valid level. getBatteryCheckOutput also receives the accessory
 * status itself, so it can tell a missing accessory (NO_CHECK) apart from one whose level could
 * not be read (FAIL_GET_DATA). hasSideEffect tells callers that running this target changes
 * nothing.
 */
package com.draratro.csx.sagent.client.lib.reverse_invoker_target.batterycheck.r2;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerHelper;
import com.draratro.csx.sagent.client.lib.reverse_invoker_target.ReverseInvokerTarget;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerInput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckReverseInvokerOutput;
import com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2.BatteryCheckSlotCheckResultStatus;
import com.draratro.csx.sagent.util.battery.BatteryStatus;
import com.draratro.csx.sagent.util.battery.BatteryStatusReader;

import java.util.Locale;

/**
 * {@link ReverseInvokerTarget} for battery checks.
 */
public class BatteryCheckReverseInvokerTarget extends
        ReverseInvokerTarget {

    private static final int NO_BATTERY_LEVEL = -1;

    private static final int MIN_BATTERY_CHECK_VALUE = 0;

    private static final int MAX_BATTERY_CHECK_VALUE = 100;

    /**
     * The status argument is checked before the flags, so a null status always gives NO_CHECK for
     * the accessory slot, whatever the accessory flag says.
     */
    private BatteryCheckReverseInvokerOutput getBatteryCheckOutput(boolean isPhoneBatterySuccess, int phoneBattery,
            boolean isAccessoryBatterySuccess,
            int accessoryBattery,
            BatteryStatus accessoryBatteryStatus) {

        // In this branch the phone level is passed through even on failure. For example, phone 150
        // with no accessory gives FAIL_GET_DATA/150 and NO_CHECK/-1.
        if (null == accessoryBatteryStatus) {
            // Accessory Battery Status is not exist
            if (isPhoneBatterySuccess) {
                // CHECK_RESULT_ONLY_PHONE
                return new BatteryCheckReverseInvokerOutput(BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, phoneBattery,
                        BatteryCheckSlotCheckResultStatus.NO_CHECK, NO_BATTERY_LEVEL);
            }

            // CHECK_RESULT_FAIL
            return new BatteryCheckReverseInvokerOutput(BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA, phoneBattery,
                    BatteryCheckSlotCheckResultStatus.NO_CHECK, NO_BATTERY_LEVEL);

        } else if (isPhoneBatterySuccess && isAccessoryBatterySuccess) {
            // CHECK_RESULT_SUCCESS
            return new BatteryCheckReverseInvokerOutput(
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, phoneBattery,
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, accessoryBattery);

        } else if (isPhoneBatterySuccess) {
            // CHECK_RESULT_ONLY_PHONE
            return new BatteryCheckReverseInvokerOutput(
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, phoneBattery,
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA, NO_BATTERY_LEVEL);

        } else if (isAccessoryBatterySuccess) {
            // CHECK_RESULT_ONLY_ACCESSORY
            return new BatteryCheckReverseInvokerOutput(
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA, NO_BATTERY_LEVEL,
                    BatteryCheckSlotCheckResultStatus.CHECK_RESULT_SUCCESS, accessoryBattery);
        }

        // CHECK_RESULT_FAIL
        return new BatteryCheckReverseInvokerOutput(
                BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA, NO_BATTERY_LEVEL,
                BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA, NO_BATTERY_LEVEL);
    }

    private BatteryCheckReverseInvokerOutput invokeBatteryCheckRequest(
            Context context, BatteryCheckReverseInvokerInput input)
            throws InterruptedException {

        AppContextWrapper appContext = new AppContextWrapper(context);

        // The accessory locals stay at -1 and false unless a status with a valid level is found,
        // and that is what sends an unreadable accessory into the failure branches.
        int phoneBatteryLevel = NO_BATTERY_LEVEL;
        boolean successPhoneBatteryLevel = false;
        int accessoryBatteryLevel = NO_BATTERY_LEVEL;
        boolean successAccessoryBatteryLevel = false;

        BatteryStatus accessoryBatteryStatus = null;

        switch (input.getCommandType()) {
            case BATTERY_CHECK: {
                // Get Phone Battery
                phoneBatteryLevel = getPhoneBattery(appContext);
                successPhoneBatteryLevel = successBatteryCheck(phoneBatteryLevel);
                // Get Accessory Battery
                ReverseInvokerHelper helper = getHelper();
                // A null helper is handled the same way as a null status, so this case reports
                // NO_CHECK rather than failing.
                accessoryBatteryStatus = (null != helper) ? helper.getAccessoryBatteryStatus()
                                : null;
                // Accessory validity comes from the status object's own isValidLevel instead of
                // the 0 to 100 range, so the flag is set to true directly.
                if (null != accessoryBatteryStatus && accessoryBatteryStatus.isValidLevel()) {
                    accessoryBatteryLevel = accessoryBatteryStatus.getLevel();
                    successAccessoryBatteryLevel = true;
                }
                return getBatteryCheckOutput(successPhoneBatteryLevel, phoneBatteryLevel,
                                successAccessoryBatteryLevel, accessoryBatteryLevel,
                                accessoryBatteryStatus);
            }
            // Any command other than BATTERY_CHECK gets null back from invoke.
            default:
                // 対応範囲外
                return null;
        }
    }

    /**
     * Phone readings only: values from 0 to 100 inclusive pass, and -1 or 101 fail.
     */
    private boolean successBatteryCheck(int battery) {
        return (battery < MIN_BATTERY_CHECK_VALUE || battery > MAX_BATTERY_CHECK_VALUE) ? false
                        : true;
    }

    /**
     * Protected so that a subclass can provide the phone level in place of a live battery read.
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

        // A wrong input type makes Guava throw IllegalArgumentException before any battery is
        // read.
        Preconditions.checkArgument(input instanceof BatteryCheckReverseInvokerInput);
        return invokeBatteryCheckRequest(context,
                (BatteryCheckReverseInvokerInput) input);
    }

    /**
     * Returns true if this Reverse Invoker has side-effect.
     *
     * @param context Context
     * @param input Input
     * @param locale Locale
     */
    @Override
    public boolean hasSideEffect(Context context, Object input, Locale locale) {
        // Returns false for every context, input and locale, because this target only reads
        // battery levels.
        return false;
    }
}
