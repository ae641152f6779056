/*
 * Carries a clock request for a reverse-invoker step: the command chosen at construction, plus an
 * optional alarm time in milliseconds and string data filled in through setters. It holds no
 * logic, and any field left unset stays null.
 */
package com.draratro.csx.sagent.recipe.clock.reverse_invoker.r1;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class ClockReverseInvokerInput implements Transportable {
	/**
	 * アラーム設定を行う時間(ミリ秒)
	 */
	private Long mAlarmTimeInMillis;

	/**
	 * ClockReverseInvokerCommandのenum型<br>
	 * 処理コマンドを設定する
	 */
	private ClockReverseInvokerCommand mCommandType;

	/**
	 * ReverseInvoker処理用データ
	 */
	private String mData;

	/**
	 * Only the command is set here. The alarm time and the data stay null until their setters are
	 * called.
	 */
	public ClockReverseInvokerInput(ClockReverseInvokerCommand aCommandType) {
		mCommandType = aCommandType;
	}

	public Long getAlarmTimeInMillis() {
		return mAlarmTimeInMillis;
	}

	public ClockReverseInvokerCommand getCommandType() {
		return mCommandType;
	}

	public String getData() {
		return mData;
	}

	public void setAlarmTimeInMillis(Long aAlarmTimeInMillis) {
		mAlarmTimeInMillis = aAlarmTimeInMillis;
	}

	public void setCommandType(ClockReverseInvokerCommand aCommandType) {
		this.mCommandType = aCommandType;
	}

	public void setData(String aData) {
		this.mData = aData;
	}
}
