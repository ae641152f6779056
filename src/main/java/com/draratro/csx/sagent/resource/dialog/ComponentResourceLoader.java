/*
 * Loads ResourceBundles from the class path for component config items and item ids, and caches
 * them in one map shared by the singleton. Item bundle names come from the item id code and
 * version, with a recipe prefix for the default id and a _disp suffix for display variants; id
 * bundles use code.code. The public getters are synchronized, compute a cache key from name and
 * locale, and load only on a miss. A missing bundle is logged and its MissingResourceException is
 * rethrown, so nothing is cached for it.
 */
package com.draratro.csx.sagent.resource.dialog;

import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemIdHolder;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemId;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ComponentResourceLoader {

    INSTANCE;

    /**
     * Item and id keys share this map, and entries are never removed, so a loaded bundle stays for
     * the life of the process.
     */
    private Map<String, ResourceBundle> bundleCache = new HashMap<String, ResourceBundle>();

    private final Logger mLogger = LoggerFactory.getLogger(ComponentResourceLoader.class);

    private ResourceBundle loadBundleFromPath(String bundleName, Locale locale, String path) {

        try {
            final ResourceBundle result = ResourceBundle.getBundle(new StringBuilder(path).append(".").append(bundleName).toString(), locale);

            mLogger.debug("Load resource:{}_{}", bundleName, locale);
            return result;
        } catch (MissingResourceException e) {

            mLogger.warn("Failed to load resource:{}_{}", bundleName, locale);

            throw e;
        }
    }

    private ResourceBundle loadItemBundle(final ComponentConfigItem configItem, Locale locale, boolean isDisplay) {

        // For code abc and version 2 the name is abc.2.abc, which getBundle looks up as class path
        // resources under abc/2/abc with locale suffixes.
        String bundleName = new StringBuilder(configItem.getId().getCode()).append(".").append(configItem.getVersionName()).append(".")
                .append(configItem.getId().getCode()).toString();

        if (configItem.getId().equals(RecipeComponentConfigItemIdHolder.getDefaultId())) {
            bundleName = "recipe_" + bundleName;
        }

        if (isDisplay) {
            bundleName += "_disp";
        }

        try {
            final ResourceBundle result = ResourceBundle.getBundle(bundleName, locale);

            mLogger.debug("Load resource:{}_{}", bundleName, locale);
            return result;
        } catch (MissingResourceException e) {
            // A missing display bundle is logged only at info level because getDisplayBundle
            // catches it and falls back to the plain bundle; a missing plain bundle is a warning.
            if (isDisplay) {
                mLogger.info("Failed to load resource:{}_{}", configItem.getFullName() + "_disp", locale);
            } else {
                mLogger.warn("Failed to load resource:{}_{}", configItem.getFullName(), locale);
            }

            throw e;
        }
    }

    protected synchronized ResourceBundle getItemBundle(final ComponentConfigItem configItem, Locale locale) {

        return getItemBundleWithDisp(configItem, locale, false);
    }

    /**
     * @param isDisplay
     *            trueの場合、表示用リソースのみを取得
     */
    public synchronized ResourceBundle getItemBundleWithDisp(final ComponentConfigItem configItem, Locale locale, boolean isDisplay) {

        StringBuilder builder = new StringBuilder();
        // The key is the full name, an underscore, an optional _disp and the locale, e.g.
        // name_ja_JP for plain and name__dispja_JP for display bundles.
        builder.append(configItem.getFullName()).append("_");
        if (isDisplay) {
            builder.append("_disp");
        }
        builder.append(locale.toString());

        final String bundleKey = builder.toString();

        if (bundleCache.containsKey(bundleKey)) {
            return bundleCache.get(bundleKey);

        } else {

            final ResourceBundle bundle = loadItemBundle(configItem, locale, isDisplay);
            bundleCache.put(bundleKey, bundle);

            return bundle;
        }
    }

    public synchronized ResourceBundle getIdBundle(final ComponentConfigItemId id, Locale locale) {

        final String bundleKey = id.getCode() + "_" + locale.toString();

        if (bundleCache.containsKey(bundleKey)) {
            return bundleCache.get(bundleKey);

        } else {

            final ResourceBundle bundle = loadBundleFromPath(id.getCode(), locale, id.getCode());
            bundleCache.put(bundleKey, bundle);

            return bundle;
        }
    }
}
