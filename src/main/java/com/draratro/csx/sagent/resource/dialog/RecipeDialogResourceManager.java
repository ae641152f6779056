/*
 * Reads component_config.list, which maps component names to list files, and then each of those
 * files, which name entry points and per-locale properties bundles. The results go into an
 * immutable map built once when the singleton is created. A file is taken from the agent state
 * directory when it exists there, and otherwise from the class path resource directory set in
 * ApplicationProperties. Bundle lookups search this map first and then fall back to
 * ComponentResourceLoader; fallback results for common and display bundles are written back into
 * the per-component maps. ComponentConfigManager reads the entry points collected here.
 */
package com.draratro.csx.sagent.resource.dialog;

import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.draratro.csx.sagent.resource.app.ApplicationProperties;
import com.draratro.csx.sagent.resource.bundle.FileResourceBundleControl;
import com.draratro.csx.sagent.client.state.ResourceDirectories;
import com.draratro.csx.sagent.recipe.common.api.component_config.RecipeComponentConfigItemIdHolder;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;
import com.draratro.csx.sagent.util.common.SAgentException;
import com.draratro.csx.sagent.util.component_config.ComponentConfigId;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum RecipeDialogResourceManager {

    INSTANCE;

    private final Logger mLogger = LoggerFactory.getLogger(RecipeDialogResourceManager.class);

    private final Map<String, DialogResourceMap> dialogResourceMaps;

    private RecipeDialogResourceManager() {

        this.mLogger.debug("RecipeDialogResourceManager init");
        // Because loading runs in the constructor, any read error surfaces during enum class
        // initialization, and INSTANCE cannot be used afterwards.
        this.dialogResourceMaps = Collections.unmodifiableMap(loadDialogResourceMaps());
    }

    private Map<String, DialogResourceMap> loadDialogResourceMaps() {

        this.mLogger.debug("RecipeDialogResourceManager initialize start");

        Map<String, DialogResourceMap> dialogResourceMaps = new HashMap<String, DialogResourceMap>();

        String resDir = ResourceDirectories.getAgentState();
        File file = new File(resDir, "component_config.list");

        List<String> lines;
        // A copy in the agent state directory takes precedence over the bundled one; the class
        // path copy is read as UTF-8 and both streams are closed quietly.
        if (!file.exists()) {
            InputStream is = ApplicationProperties.getInstance().openResourceStream("component_config.list");
            InputStreamReader isr = null;
            try {
                isr = new InputStreamReader(is, "UTF-8");
                lines = CharStreams.readLines(isr);
            } catch (IOException e) {
                throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, e);
            } finally {
                Closeables.closeQuietly(isr);
                Closeables.closeQuietly(is);
            }
        } else {
            try {
                lines = Files.readLines(file, Charset.forName("UTF-8"));
            } catch (IOException e) {
                throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, e);
            }
        }
        Map<String, String> entries = new HashMap<String, String>();
        for (String line : lines) {
            String[] params = line.split("=");
            // Lines starting with # or lacking a value are skipped. Only the text between the
            // first and second '=' is kept, so a=b=c stores b. A repeated key keeps its last
            // value.
            if (params.length > 1 && !line.startsWith("#")) {
                entries.put(params[0], params[1]);
            }
        }
        parseResourceEntries(resDir, entries, dialogResourceMaps);

        this.mLogger.debug("RecipeDialogResourceManager initialize end");

        return dialogResourceMaps;
    }

    private ResourceBundle findBundle(ComponentConfigId id, String key, Locale locale) {

        // Keys take the form name.locale, e.g. item.ja_JP, matching what parseResourceEntries
        // stores. An unknown component, an absent key and a stored failed load all give null.
        DialogResourceMap resMap = this.dialogResourceMaps.get(id.getName());
        if (resMap != null) {
            return resMap.bundles.get(key + "." + locale.toString());
        }
        return null;
    }

    private ResourceBundle loadBundle(String baseName, Locale locale, String filePath) {

        // Double slashes in the joined path become the platform separator before the file is
        // opened.
        filePath = filePath.replace("//", File.separator);
        // The cache is cleared so that getBundle calls this control again. Bundles are cached by
        // base name and locale, and the same base name may appear again with a different file
        // path.
        ResourceBundle.clearCache();

        FileResourceBundleControl bundleControl = new FileResourceBundleControl(filePath, baseName, locale);
        ResourceBundle result = null;
        try {
            // A missing file makes the control return null, which getBundle reports as
            // MissingResourceException. Here that yields null, and the cache is cleared so the
            // failure is not remembered.
            result = ResourceBundle.getBundle(baseName, locale, bundleControl);
        } catch (MissingResourceException e) {
            this.mLogger.info("Failed to load resource:[{}][{}][{}]", filePath, baseName, locale.toString());
            ResourceBundle.clearCache();
        }

        if (result != null) {
            this.mLogger.debug("Load resource:" + baseName + "_" + locale);
        }
        return result;
    }

    private void parseResourceEntries(String resourceDir, Map<String, String> entries, Map<String, DialogResourceMap> dialogResourceMaps) {

        for (Map.Entry<String, String> entry : entries.entrySet()) {

            DialogResourceMap dialogResourceMap = new DialogResourceMap();
            dialogResourceMap.key = entry.getKey();
            File file = new File(resourceDir, entry.getValue());

            List<String> lines;
            if (!file.exists()) {
                InputStream is = ApplicationProperties.getInstance().openResourceStream(entry.getValue());
                InputStreamReader isr = null;
                try {
                    isr = new InputStreamReader(is, "UTF-8");
                    lines = CharStreams.readLines(isr);
                } catch (IOException e) {
                    throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, e);
                } finally {
                    Closeables.closeQuietly(isr);
                    Closeables.closeQuietly(is);
                }
            } else {
                try {
                    lines = Files.readLines(file, Charset.forName("UTF-8"));
                } catch (IOException e) {
                    throw new SAgentException(SAgentErrorCode.RESOURCE_ERROR, e);
                }
            }
            for (String line : lines) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] params = line.split("=");
                if (params.length > 1) {
                    // A key ending in .entryPoint records its first dot segment with the value,
                    // e.g. weather.entryPoint=1.0 adds {weather, 1.0}, which
                    // ComponentConfigManager.parseItems later turns into an item name.
                    if (params[0].endsWith(".entryPoint")) {
                        dialogResourceMap.entryPoints.add(new String[] { params[0].split("\\.")[0], params[1] });
                    } else {
                        // Other keys need a locale as their second dot segment, e.g. item.ja_JP
                        // gives Locale(ja, JP) and item.en gives Locale(en); a key with no dot
                        // throws ArrayIndexOutOfBoundsException.
                        String[] key = params[0].split("\\.");
                        Locale locale;
                        String[] loc = key[1].split("_");
                        if (loc.length > 1) {
                            locale = new Locale(loc[0], loc[1]);
                        } else {
                            locale = new Locale(loc[0]);
                        }
                        // Keys starting with common fill the per-locale common map, where a later
                        // line for the same locale replaces an earlier one; a failed load stores
                        // null.
                        if (params[0].startsWith("common")) {
                            ResourceBundle bundle = loadBundle(key[0], locale, resourceDir + File.separator + params[1]);
                            dialogResourceMap.commonBundles.put(locale, bundle);
                        } else {
                            ResourceBundle bundle = loadBundle(key[0], locale, resourceDir + File.separator + params[1]);
                            dialogResourceMap.bundles.put(params[0], bundle);
                        }
                    }
                }
            }
            dialogResourceMaps.put(dialogResourceMap.key, dialogResourceMap);

            this.mLogger.info("##### RecipeDialogResourceManager loaded: key={}, DialogResourceMap size={}", dialogResourceMap.key,
                    dialogResourceMap.bundles.size());
        }
    }

    /**
     * Builds a new outer map on each call, but each list in it is the one held by the component.
     */
    public Map<String, List<String[]>> getEntryPoints() {

        Map<String, List<String[]>> entryPoints = new HashMap<String, List<String[]>>();
        for (Map.Entry<String, DialogResourceMap> entry : this.dialogResourceMaps.entrySet()) {
            entryPoints.put(entry.getKey(), entry.getValue().entryPoints);
        }
        return entryPoints;
    }

    public ResourceBundle getBundle(ComponentConfigId configId, ComponentConfigItem configItem, Locale aLocale) {

        // When there is no entry here, the method falls back to the class path item bundle, which
        // throws MissingResourceException if that is absent too.
        ResourceBundle result = findBundle(configId, configItem.getFullName(), aLocale);
        if (result == null) {
            // アイテムバンドルが存在しない場合は、アイテムとしてロードを試みる
            result = ComponentResourceLoader.INSTANCE.getItemBundle(configItem, aLocale);
        }

        return result;
    }

    public ResourceBundle getCommonBundle(ComponentConfigId configId, Locale aLocale) {

        DialogResourceMap dialogResourceMap = this.dialogResourceMaps.get(configId.getName());
        ResourceBundle result = null;
        // Common bundles match only the exact locale. When none matches, the system bundle for the
        // common id is loaded and cached under that locale.
        if (dialogResourceMap != null && dialogResourceMap.commonBundles.size() > 0) {
            result = dialogResourceMap.commonBundles.get(aLocale);
        }
        if (result == null) {
            // common のバンドル読み込み用アイテム(common)がコンポーネントに存在しない場合やロードに失敗した場合、システムのディフォルトリソースからcommonリソースをロード
            result = ComponentResourceLoader.INSTANCE.getIdBundle(RecipeComponentConfigItemIdHolder.getCommonId(), aLocale);
            if (result != null && dialogResourceMap != null) {
                // 同一コンポーネントに対してcommonリソースをロードする可能性もあるので、キャッシュしておく
                dialogResourceMap.commonBundles.put(aLocale, result);
            }
        }
        return result;
    }

    public ResourceBundle getDisplayBundle(ComponentConfigId configId, ComponentConfigItem configItem, Locale locale) {

        final String fullName = configItem.getFullName();

        // コンポーネント用リソース内からロード
        ResourceBundle result = findBundle(configId, fullName + "_disp", locale);
        if (result == null) {
            // configItem の キーのない通常リソースについているかも
            result = findBundle(configId, fullName, locale);
        }

        if (result == null) {
            // コンポーネント用リソースロードに失敗した場合はシステムのディフォルトリソースからロード
            try {
                result = ComponentResourceLoader.INSTANCE.getItemBundleWithDisp(configItem, locale, true);
            } catch (MissingResourceException e) {
                mLogger.info("Failed to load resource:{}_{}", configItem.getId().getCode() + "_disp", locale);
            }
        }

        if (result == null) {
            // system のリソースからもロード失敗したら表示用でないアイテムリソースをロード
            result = ComponentResourceLoader.INSTANCE.getItemBundle(configItem, locale);
        }

        // 次回ロードではキャッシュを利用するようにする
        DialogResourceMap dialogResourceMap = this.dialogResourceMaps.get(configId.getName());
        if (dialogResourceMap != null) {
            // Whatever source supplied the result, it is stored under the _disp key, so the next
            // call for this item and locale is answered by the first lookup.
            dialogResourceMap.bundles.put(fullName + "_disp" + "." + locale.toString(), result);
        }

        return result;
    }

    /**
     * Holds one component's state: its list name, entry point pairs, item bundles keyed
     * name.locale and common bundles keyed by locale. Both maps can gain entries after loading
     * through the fallback paths.
     */
    private final class DialogResourceMap {

        private String key;

        private List<String[]> entryPoints = new ArrayList<String[]>();
        private Map<String, ResourceBundle> bundles = new HashMap<String, ResourceBundle>();
        private Map<Locale, ResourceBundle> commonBundles = new HashMap<Locale, ResourceBundle>();
    }
}
