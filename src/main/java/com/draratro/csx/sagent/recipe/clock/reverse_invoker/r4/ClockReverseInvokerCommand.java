package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * ClockのReverseInvokerResultコマンドコード<br>
 *
 */
public enum ClockReverseInvokerCommand implements Transportable {
	/**
	 * 履歴の時刻取得の<br>
	 * ReverseInvoker処理コマンド<br>
	 */
	GET_HISTORY_CLOCK_READ_TIME;
}
