/*
 * Maps alarm-check outcomes to the numeric codes 0, 10, 20 and 30, and converts back from either
 * the code as text or the constant name. Every lookup that finds no match falls back to
 * CHECK_RESULT_FAIL_SET_ALARM instead of returning null.
 */
package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.StringUtils;
import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * ReverseInvoker処理後にDialogRuleに渡すデータ<br>
 *
 */
public enum ClockSlotCheckResultStatus implements Transportable {
	/**
	 * アラーム空き状況チェックSUCCESS時の問い合わせ結果
	 */
	CHECK_RESULT_SUCCESS(0),

	/**
	 * アラーム設定済みの場合の問い合わせ結果
	 */
	CHECK_RESULT_FAIL_SET_ALARM(10),

	/**
	 *
	 * アラーム設定に空きがない状態でかつ同じ時刻にセットされたアラームがある場合の<br>
	 * 問い合わせ結果<br>
	 */
	CHECK_RESULT_FAIL_CONFLICT_SET_ALARM(20),

	/**
	 * アラーム設定に空きがない場合の<br>
	 * 問い合わせ結果<br>
	 */
	CHECK_RESULT_FAIL_FULL_SET_ALARM(30);

	private final int mId;

	/**
	 * コンストラクタ
	 *
	 * @param aId
	 */
	private ClockSlotCheckResultStatus(int aId) {
		mId = aId;
	}

	/**
	 * Scans values() in order; an unknown code such as 5 yields CHECK_RESULT_FAIL_SET_ALARM.
	 */
	private static ClockSlotCheckResultStatus fromValue(int aValue) {
		ClockSlotCheckResultStatus ret = ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_SET_ALARM;
		for (ClockSlotCheckResultStatus e : ClockSlotCheckResultStatus.values()) {
			if (e.toValue() == aValue) {
				ret = e;
				break;
			}
		}
		return ret;
	}

	/**
	 * When StringUtils.isNotBlank rejects the text, the default code 10 is kept. Otherwise the
	 * text is parsed, so "20" gives CHECK_RESULT_FAIL_CONFLICT_SET_ALARM and non-numeric text
	 * throws NumberFormatException.
	 */
	public static ClockSlotCheckResultStatus fromValueString(String aValue) {
		int ret = CHECK_RESULT_FAIL_SET_ALARM.toValue();
		if (StringUtils.isNotBlank(aValue)) {
			ret = Integer.parseInt(aValue);
		}
		return fromValue(ret);
	}

	/**
	 * Matches the exact, case-sensitive constant name; null or an unknown name returns
	 * CHECK_RESULT_FAIL_SET_ALARM.
	 */
	public static ClockSlotCheckResultStatus getEnum(String value) {
		ClockSlotCheckResultStatus ret = ClockSlotCheckResultStatus.CHECK_RESULT_FAIL_SET_ALARM;
		for (ClockSlotCheckResultStatus e : ClockSlotCheckResultStatus.values()) {
			if (e.name().equals(value)) {
				ret = e;
				break;
			}
		}
		return ret;
	}

	private int toValue() {
		return mId;
	}

	public String toStrValue() {
		return Integer.toString(mId);
	}
}
