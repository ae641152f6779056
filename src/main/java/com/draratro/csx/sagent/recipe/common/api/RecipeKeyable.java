package com.draratro.csx.sagent.recipe.common.api;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

/**
 * Recipe設定値にRecipeKey * 要素を利用することを意味するインターフェース
 *
 */
public interface RecipeKeyable {
	/**
	 * ダイアログが稼働するRecipe(RecipeId:ex)
	 *
	 * @return
	 */
	ComponentConfigItemId getRecipeId();

	/**
	 * Recipeが利用する要素
	 *
	 * @return
	 */
	String getType();
}
