/*
 * Builds string keys for a flat map of dialog settings, then reads or writes values under those
 * keys. Shared settings use the type plus "_KEY", and per-recipe settings use the recipe code,
 * type and "_RECIPE_KEY". A recipe's privacy setting is stored as a shared setting whose type
 * derives from the recipe code. Writers reject a null map, key or value through Guava
 * Preconditions, while the reader returns null for a null map.
 */
package com.draratro.csx.sagent.recipe.common.api;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.api.impl.StringSettingKey;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ダイアログ設定を扱う際のユーティリティクラス
 *
 */
public final class DialogSettingUtils {
	private static final Logger LOGGER = LoggerFactory.getLogger(DialogSettingUtils.class);

	private DialogSettingUtils() {
	}

	/**
	 * プライバシー設定で利用する設定値のキー
	 *
	 * @param aRecipeId
	 * @return
	 */
	private static RecipeTyped recipePrivacyKey(ComponentConfigItemId aRecipeId) {
		// The base key is the recipe code followed by "_RECIPE_PRIVACY_TYPE", wrapped in a
		// StringSettingKey so that setRecipePrivacy can store it through setCommonDialogSetting.
		Preconditions.checkNotNull(aRecipeId);
		final String baseKey = Preconditions.checkNotNull(aRecipeId.getCode());
		return new StringSettingKey(baseKey + "_RECIPE_PRIVACY_TYPE");
	}

	/**
	 * レシピ間で共通の設定項目をダイアログ設定から参照する際に利用するキー
	 *
	 * @param aTypeKey
	 * @return
	 */
	private static String commonDialogKey(RecipeTyped aTypeKey) {
		Preconditions.checkNotNull(aTypeKey);
		// For a type "X" the key is "X_KEY"; a null type throws.
		return Preconditions.checkNotNull(aTypeKey.getType()) + "_KEY";
	}

	/**
	 * レシピ単位の設定項目をダイアログ設定から参照する際に利用するキー
	 *
	 * @param aRecipeKey
	 * @return
	 */
	private static String recipeDialogKey(RecipeKeyable aRecipeKey) {
		Preconditions.checkNotNull(aRecipeKey);
		Preconditions.checkNotNull(aRecipeKey.getRecipeId());
		// For recipe code "R" and type "T" the key is "R_T_RECIPE_KEY", which keeps per-recipe
		// values apart from the shared "T_KEY".
		return Preconditions.checkNotNull(aRecipeKey.getRecipeId().getCode()) + "_"
				+ Preconditions.checkNotNull(aRecipeKey.getType()) + "_RECIPE_KEY";
	}

	/**
	 * 共通設定項目の取得
	 *
	 * @param aDialogSettings
	 * @param aTypeKey
	 * @return
	 */
	public static String getCommonDialogSetting(Map<String, String> aDialogSettings, RecipeTyped aTypeKey) {
		Preconditions.checkNotNull(aTypeKey);
		// A null map is logged at debug level and gives null, just as a missing key would.
		if (aDialogSettings == null) {
			LOGGER.debug("DialogSettingUtils.getCommonDialogSetting() : dialogSettings is null");
			return null;
		}
		final String key = commonDialogKey(aTypeKey);
		final String ret = aDialogSettings.get(key);
		LOGGER.debug("DialogSettingUtils.getCommonDialogSetting() : key {}, value {}", key, ret);
		return ret;

	}

	/**
	 * 共通設定項目の保存
	 *
	 * @param aDialogSettings
	 * @param aTypeKey
	 * @param aValue
	 */
	static void setCommonDialogSetting(Map<String, String> aDialogSettings, RecipeTyped aTypeKey, String aValue) {
		Preconditions.checkNotNull(aDialogSettings);
		Preconditions.checkNotNull(aTypeKey);
		// Null values are refused, so this method never stores null. A repeated key overwrites the
		// earlier value.
		Preconditions.checkNotNull(aValue);
		final String key = commonDialogKey(aTypeKey);
		aDialogSettings.put(key, aValue);
		LOGGER.debug("DialogSettingUtils.setCommonDialogSetting() : key {}, value {}", key, aValue);
	}

	/**
	 * レシピ単位の設定項目を保存
	 *
	 * @param aDialogSettings
	 * @param aRecipeKey
	 * @param aValue
	 */
	static void setRecipeDialogSetting(
			Map<String, String> aDialogSettings,
			RecipeKeyable aRecipeKey,
			String aValue) {
		Preconditions.checkNotNull(aDialogSettings);
		Preconditions.checkNotNull(aRecipeKey);
		Preconditions.checkNotNull(aValue);
		final String key = recipeDialogKey(aRecipeKey);
		aDialogSettings.put(key, aValue);
		LOGGER.debug("DialogSettingUtils.setRecipeDialogSetting() : key {}, value {}", key, aValue);
	}

	/**
	 * プライバシー設定の保存
	 *
	 * @param aDialogSettings
	 * @param aRecipeId
	 * @param aValue
	 */
	static void setRecipePrivacy(Map<String, String> aDialogSettings, ComponentConfigItemId aRecipeId, String aValue) {
		Preconditions.checkNotNull(aRecipeId);
		Preconditions.checkNotNull(aDialogSettings);
		Preconditions.checkNotNull(aValue);
		final RecipeTyped key = DialogSettingUtils.recipePrivacyKey(aRecipeId);
		// The privacy value lands among the common settings under a key derived from the
		// recipe-specific type.
		setCommonDialogSetting(aDialogSettings, key, aValue);
		LOGGER.debug("DialogSettingUtils.setRecipePrivacy() : recipeId {}, recipePrivacy {}", aRecipeId.getCode(), aValue);
	}

}
