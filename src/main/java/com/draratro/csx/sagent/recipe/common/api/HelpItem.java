/*
 * Holds one help entry as three strings fixed at construction: the text shown, the action it leads
 * to and an example phrase.
 */
package com.draratro.csx.sagent.recipe.common.api;

import com.draratro.csx.sagent.common.util.common.Transportable;

public class HelpItem implements Transportable {

	/**
	 * 表示内容
	 */
	private String mFunction;

	/**
	 * 行動内容
	 */
	private String mGoal;

	/**
	 * 例文
	 */
	private String mExample;

	public HelpItem(String aFunction, String aGoal, String aExample) {
		mFunction = aFunction;
		mGoal = aGoal;
		mExample = aExample;
	}

	public String getExample() {
		return mExample;
	}

	public String getFunction() {
		return mFunction;
	}

	public String getGoal() {
		return mGoal;
	}
}
