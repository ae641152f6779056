package com.draratro.csx.sagent.recipe.common.api;

/**
 * Recipe設定値にTypeKeyを利用することを意味するインターフェース
 *
 */
public interface RecipeTyped {
	/**
	 * Recipeが利用するTypeKey
	 *
	 * @return
	 */
	String getType();
}
