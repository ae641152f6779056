/*
 * Carries only the command for a reverse-invoker request. It is set once in the constructor and
 * read back through the getter, since there is no setter.
 */
package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r4;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class ClockReverseInvokerInput implements Transportable {

	/**
	 * ClockReverseInvokerCommandのenum型<br>
	 * 処理コマンドを設定する
	 */
	private ClockReverseInvokerCommand mCommandType;

	public ClockReverseInvokerInput(ClockReverseInvokerCommand aCommandType) {
		mCommandType = aCommandType;
	}

	public ClockReverseInvokerCommand getCommandType() {
		return mCommandType;
	}
}
