/*
 * Returns a single time value in milliseconds that is fixed at construction. Because it is a boxed
 * Long, it may be null.
 */
package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class ClockReverseInvokerOutput implements Transportable {

	/**
	 * DialogRule内で使用する時刻(ミリ秒)<br>
	 */
	private Long mTimeInMillis;

	private ClockReverseInvokerOutput() {
		// 何もしない
	}

	public ClockReverseInvokerOutput(Long aTalkTimeInMillis) {
		mTimeInMillis = aTalkTimeInMillis;
	}

	public Long getTimeInMillis() {
		return mTimeInMillis;
	}
}
