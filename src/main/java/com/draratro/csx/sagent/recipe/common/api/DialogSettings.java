/*
 * Owns one mutable map of dialog settings and exposes the DialogSettingUtils writers as chained
 * calls, each returning this so that several settings can be set in one expression.
 * getDialogSettings returns the map itself, not a copy.
 */
package com.draratro.csx.sagent.recipe.common.api;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.HashMap;
import java.util.Map;

/**
 * ダイアログ設定項目で利用するパラメータを保持するクラス
 *
 */
public class DialogSettings {
	/**
	 * Starts empty and is never replaced, since there is no setter.
	 */
	private Map<String, String> mDialogSettings = new HashMap<>();

	public Map<String, String> getDialogSettings() {
		return mDialogSettings;
	}

	public DialogSettings setCommonDialogSetting(RecipeTyped typeKey, String aValue) {
		DialogSettingUtils.setCommonDialogSetting(mDialogSettings, typeKey, aValue);
		return this;
	}

	public DialogSettings setRecipeDialogSetting(RecipeKeyable recipeKey, String aValue) {
		DialogSettingUtils.setRecipeDialogSetting(mDialogSettings, recipeKey, aValue);
		return this;
	}

	public DialogSettings setRecipePrivacy(ComponentConfigItemId aRecipeId, String aValue) {
		DialogSettingUtils.setRecipePrivacy(mDialogSettings, aRecipeId, aValue);
		return this;
	}
}
