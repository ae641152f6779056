/*
 * Keeps the added add-ons as one JSON object, mapping package name to PluginItemJsonable, under a
 * single key in a private SharedPreferences file. Every operation reads the whole string, parses
 * it with Gson, changes the map and writes the whole map back. saveVoiceData adds an entry only
 * when the package is absent, and removeVoiceData deletes one and returns it. getSavedVoiceDataMap
 * returns null when nothing has ever been stored. After all entries are removed it returns an
 * empty map, because the stored text is then "{}" rather than empty.
 */
package jp.co.draratro.agent.client.model.plugin;

import static com.google.common.base.Preconditions.checkNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * 追加されたアドオンの情報を管理するためのマネージャークラス。
 */
public class PluginPreferenceManager {

    /**
     * preferenceに保存するファイル名
     */
    private static final String PREFERENCE_NAME = "PluginPreferenceManager";

    /**
     * preference のキー: 追加されたアドオンのリスト
     */
    private static final String PREFERENCE_KEY_ADDED_ADDON_LIST = "added_addon_list";

    /**
     * アドオン情報を保存するためのSharedPreferences
     */
    private final SharedPreferences mSharedPreferences;

    /**
     * ロガー
     */
    private final Logger mLogger = LoggerFactory.getLogger(PluginPreferenceManager.class);

    /**
     * コンストラクタ。
     *
     * @param context context
     */
    public PluginPreferenceManager(Context context) {

        // The application context is used so this manager does not keep an Activity alive.
        // MODE_PRIVATE keeps the file readable only by this app.
        mSharedPreferences = context.getApplicationContext()
                .getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Checks whether the plugin indicated by the package name is already saved.
     * @param packageName package name
     * @param PluginItemJsonables current plugin list
     * @return returns true whether the plugin exists
     */
    private boolean checkVoiceExist(String packageName, final Map<String, PluginItemJsonable> PluginItemJsonables) {
        // Scans the keys one by one; the result is the same as a containsKey lookup on the map.
        for (String placeName : PluginItemJsonables.keySet()) {
            if (packageName.equals(placeName)) {
                return true;
            }
        }
        return false;
    }

    private String getSavedVoiceDataFromPreference() {
        // An empty string means no add-on list has been written yet.
        return mSharedPreferences.getString(PREFERENCE_KEY_ADDED_ADDON_LIST, "");
    }

    /**
     * 文字列から Map に変換。
     */
    private Map<String, PluginItemJsonable> stringToList(String jsonString) {
        // The anonymous TypeToken subclass keeps the generic Map type, so Gson builds
        // PluginItemJsonable values instead of generic maps.
        return new Gson().fromJson(jsonString, new TypeToken<Map<String, PluginItemJsonable>>() {
        }.getType());
    }

    public Map<String, PluginItemJsonable> getSavedVoiceDataMap() {

        String savedVoiceData = getSavedVoiceDataFromPreference();

        mLogger.debug("getSavedVoiceDataList : savedVoiceData={}", savedVoiceData);

        // Callers must handle null here; it means no stored list, which is different from a stored
        // but empty map.
        if (StringUtils.isEmpty(savedVoiceData)) {
            mLogger.debug("Saved voice data not found.");
            return null;
        }
        return stringToList(savedVoiceData);
    }

    /**
     * 指定した packageName の情報を削除。
     * @param packageName アドオンのPackageName
     */
    public PluginItemJsonable removeVoiceData(final String packageName) {
        checkNotNull(packageName);

        mLogger.debug("removeVoiceData start . packageName ={}", packageName);

        Map<String, PluginItemJsonable> savedVoiceDataMap = getSavedVoiceDataMap();
        // With nothing stored there is nothing to remove, and nothing is written.
        if (savedVoiceDataMap == null) {
            return null;
        }

        PluginItemJsonable pluginItemJsonable = savedVoiceDataMap.get(packageName);
        // Removing a package that is not present still rewrites the same content to the preference
        // and returns null.
        savedVoiceDataMap.remove(packageName);

        saveVoiceJsonToPreference(savedVoiceDataMap);
        return pluginItemJsonable;
    }

    /**
     * Saves the plugin data.
     * Returns when the plugin indicated by the package name is already added.
     * @param packageName PackageName
     * @param testVoiceJsonable PluginItemJsonable
     */
    public void saveVoiceData(final String packageName, final PluginItemJsonable testVoiceJsonable) {
        checkNotNull(packageName);
        checkNotNull(testVoiceJsonable);

        String savedVoiceData = getSavedVoiceDataFromPreference();

        mLogger.debug("saveVoiceData start. savedVoiceData={}", savedVoiceData);
        Map<String, PluginItemJsonable> PluginItemJsonables;

        // The first save creates a new map; later saves parse the stored JSON.
        if (StringUtils.isEmpty(savedVoiceData)) {
            PluginItemJsonables = new HashMap<String, PluginItemJsonable>();
        } else {
            PluginItemJsonables = stringToList(savedVoiceData);
            // An entry for an already saved package is kept as it is; the new item is ignored
            // rather than replacing it.
            if (checkVoiceExist(packageName, PluginItemJsonables)) {
                return;
            }
        }

        PluginItemJsonables.put(packageName, testVoiceJsonable);
        saveVoiceJsonToPreference(PluginItemJsonables);
        mLogger.debug("saveVoiceData end.");
    }

    public void saveVoiceJsonToPreference(Map<String, PluginItemJsonable> newTestTypeList) {
        String arrayString = new Gson().toJson(newTestTypeList);
        // apply() updates the in-memory preferences at once and writes to disk asynchronously, so
        // a following read in this process already sees the new string.
        mSharedPreferences.edit().putString(PREFERENCE_KEY_ADDED_ADDON_LIST, arrayString).apply();
        mLogger.debug("saveVoiceJsonToPreference : arrayString={}", arrayString);
    }

}
