package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * ClockのReverseInvokerResultコマンドコード<br>
 *
 */
public enum ClockReverseInvokerCommand implements Transportable {
	/**
	 * アラーム設定チェックの<br>
	 * ReverseInvoker処理コマンド<br>
	 */
	ALARM_SET_CHECK,
}
