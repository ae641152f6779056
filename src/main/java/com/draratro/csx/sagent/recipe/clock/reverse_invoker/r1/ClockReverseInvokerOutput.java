/*
 * Wraps one ClockSlotCheckResultStatus as the result of the alarm check. The value is fixed at
 * construction because there is no setter.
 */
package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class ClockReverseInvokerOutput implements Transportable {

	/**
	 * DialogRule内で使用するアラーム設定チェック状態<br>
	 */
	private ClockSlotCheckResultStatus mSmartAlarmSetCheckResult;

	/**
	 * The private no-argument constructor leaves the status null.
	 */
	private ClockReverseInvokerOutput() {
		// 何もしない
	}

	public ClockReverseInvokerOutput(ClockSlotCheckResultStatus aSetAlarmCheck) {
		mSmartAlarmSetCheckResult = aSetAlarmCheck;
	}

	public ClockSlotCheckResultStatus getmSmartAlarmSetCheckResult() {
		return mSmartAlarmSetCheckResult;
	}
}
