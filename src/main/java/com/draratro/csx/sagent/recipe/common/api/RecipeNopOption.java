package com.draratro.csx.sagent.recipe.common.api;

/**
 * オプション
 *
 */
public enum RecipeNopOption {

	/**
	 * The single option, with value 0. The value is stored but never read here.
	 */
	NOP(0)
	;

	/** 識別値 */
	private int mValue;

	/**
	 * コンストラクタ
	 *
	 * @param aValue
	 *            識別値
	 */
	private RecipeNopOption(int aValue) {
		mValue = aValue;
	}
}
