/*
 * Gives each battery result status a fixed numeric id and converts back from either the id as a
 * decimal string or the constant name. Both reverse lookups fall back to
 * CHECK_RESULT_FAIL_GET_DATA when nothing matches.
 */
package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * バッテリーの結果
 *
 *
 */
public enum BatteryCheckSlotCheckResultStatus implements Transportable {

    /** 成功 */
    CHECK_RESULT_SUCCESS(0),
    /** バッテリー情報取得に失敗 */
    CHECK_RESULT_FAIL_GET_DATA(10),
    /** 取得しない */
    NO_CHECK(20);

    private final int mId;

    BatteryCheckSlotCheckResultStatus(final int id) {
        this.mId = id;
    }

    /**
     * Scans the constants in order; an unknown id such as 5 leaves the default
     * CHECK_RESULT_FAIL_GET_DATA in place.
     */
    private static BatteryCheckSlotCheckResultStatus fromValue(final int value) {
        BatteryCheckSlotCheckResultStatus status = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA;
        for (BatteryCheckSlotCheckResultStatus s : BatteryCheckSlotCheckResultStatus.values()) {
            if (s.toValue() == value) {
                status = s;
                break;
            }
        }
        return status;
    }

    public static BatteryCheckSlotCheckResultStatus fromValueString(final String value) {
        int defaultValue = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA.toValue();
        // When the string fails the isNotBlank test, id 10 gives CHECK_RESULT_FAIL_GET_DATA.
        // Otherwise Integer.parseInt runs, and a non-numeric string such as "abc" throws
        // NumberFormatException.
        return fromValue(StringUtils.isNotBlank(value) ? Integer.parseInt(value) : defaultValue);
    }

    public static BatteryCheckSlotCheckResultStatus getEnum(final String name) {
        BatteryCheckSlotCheckResultStatus status = BatteryCheckSlotCheckResultStatus.CHECK_RESULT_FAIL_GET_DATA;
        for (BatteryCheckSlotCheckResultStatus s : BatteryCheckSlotCheckResultStatus.values()) {
            // The match is exact and case-sensitive, so "no_check" or a null name yields
            // CHECK_RESULT_FAIL_GET_DATA.
            if (s.name().equals(name)) {
                status = s;
                break;
            }
        }
        return status;
    }

    private int toValue() {
        return this.mId;
    }

    public String toStrValue() {
        return Integer.toString(this.mId);
    }
}
