/*
 * Maps a per-slot battery check result to a numeric ID and back. The lookups by number, by numeric
 * string and by constant name all fall back to CHECK_RESULT_FAIL_GET_DATA when nothing matches, so
 * they never return null.
 */
package com.draratro.csx.sagent.recipe.batterycheck.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.common.util.common.StringUtils;

public enum BatteryCheckSlotCheckResultStatus implements Transportable {
    /** スロット内取得結果：成功(00) */
    CHECK_RESULT_SUCCESS(00),
    /** スロット内取得結果：失敗(10) */
    CHECK_RESULT_FAIL_GET_DATA(10),
    /** スロット内取得結果：未実施(20) */
    NO_CHECK(20);

    private final int mId;

    /**
     * コンストラクタ
     * @param status バッテリ残量取得状態(IDを指定する)
     */
    private BatteryCheckSlotCheckResultStatus(final int status) {
        this.mId = status;
    }

    /**
     * バッテリ残量取得状態を数値から取得する。
     * @param id 取得状態のID
     * @return 取得状態
     */
    private static BatteryCheckSlotCheckResultStatus fromValue(final int id) {
        // The IDs 0, 10 and 20 are distinct, so at most one constant matches. For example, id 20
        // gives NO_CHECK, and id 5 matches nothing and keeps CHECK_RESULT_FAIL_GET_DATA.
        BatteryCheckSlotCheckResultStatus result = CHECK_RESULT_FAIL_GET_DATA;
        for (BatteryCheckSlotCheckResultStatus trigger : values()) {
            if (trigger.toValue() == id) {
                result = trigger;
            }
        }
        return result;
    }

    /**
     * バッテリ残量取得状態を数値（文字列）から取得する。
     * @param strValue 取得状態のID
     * @return 取得状態
     */
    public static BatteryCheckSlotCheckResultStatus fromValueString(final String strValue) {
        int value = CHECK_RESULT_FAIL_GET_DATA.toValue();

        // Input that StringUtils.isNotBlank rejects keeps the value 10, which maps back to
        // CHECK_RESULT_FAIL_GET_DATA. Non-numeric text such as "ab" makes Integer.parseInt throw
        // NumberFormatException.
        if (StringUtils.isNotBlank(strValue)) {
            value = Integer.parseInt(strValue);
        }

        return fromValue(value);
    }

    /**
     * 列挙型から取得する。
     * @param name 列挙型名称
     * @return 取得状態
     */
    public static BatteryCheckSlotCheckResultStatus getEnum(final String name) {
        BatteryCheckSlotCheckResultStatus result = CHECK_RESULT_FAIL_GET_DATA;
        for (BatteryCheckSlotCheckResultStatus trigger : values()) {
            // The match is case-sensitive on the constant name. A null or unknown name returns
            // CHECK_RESULT_FAIL_GET_DATA instead of throwing as Enum.valueOf would.
            if (trigger.name().equals(name)) {
                result = trigger;

            }
        }
        return result;
    }

    /**
     * IDを返却する。
     * @return ID
     */
    private int toValue() {
        return this.mId;
    }

    /**
     * IDを文字列で返却する。
     * @return ID文字列
     */
    public String toStrValue() {
        return Integer.toString(this.mId);
    }

}
