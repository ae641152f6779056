/*
 * Builds key-to-configuration maps by finding JSON files under a subdirectory of the app's assets,
 * internal files directory or external files directory. loadDirectory dispatches by directory
 * type, and each loader walks the tree recursively. Every file ending in .json is parsed with the
 * ResourceParser into ResourceConfigs, and its entries are merged, keyed by resource key. Failures
 * are not propagated: unreadable files, failed parses, null subdirectories and missing external
 * storage each contribute an empty map, so one bad file drops only its own entries.
 */
package com.velnenor.agent.asset.common.resource;

import android.content.Context;
import android.content.res.AssetManager;

import com.velnenor.agent.asset.common.resource.json.GsonResourceDeserializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads Resource configurations from different locations.
 * {@link #loadAssets(String)} - loads from assets
 * {@link #loadExternal(String)} - loads from external files folder
 * {@link #loadInternal(String)} - loads from internal files folder
 */
class ResourceMapLoader {

  /**
   * Defaults to GsonResourceDeserializer; the second constructor lets another parser be supplied.
   */
  private ResourceParser parser;
  private Context mContext;

  ResourceMapLoader(Context context) {
    this(context, new GsonResourceDeserializer());
  }

  ResourceMapLoader(Context context, ResourceParser resourceParser) {
    this.parser = resourceParser;
    mContext = context;
  }

  /**
   * Loads json files from assets with specified root folder asset directory.
   *
   * @param assets handler for asset folder
   * @param path   path to load from
   * @return resource map
   */
  private Map<String, ResourceConfiguration> loadAssetPath(AssetManager assets, String path) {
    // A path ending in .json is opened as a file; anything else is treated as a directory and
    // listed.
    if (isJsonFile(path)) {
      try (InputStream inputStream = assets.open(path)) {
        return parseConfigurations(inputStream);
      } catch (IOException e) {
        return Collections.emptyMap();
      }
    } else {
      try {
        String[] fileNames = assets.list(path);
        Map<String, ResourceConfiguration> resourceMap = new HashMap<>();
        for (String fileName : fileNames) {
          // Avoids a leading separator at the asset root: "" plus "cfg" gives "cfg", then "cfg"
          // plus "a.json" gives "cfg/a.json".
          String childPath = path.isEmpty() ? fileName : path + File.separator + fileName;
          resourceMap.putAll(loadAssetPath(assets, childPath));
        }
        return resourceMap;
      } catch (IOException e) {
        return Collections.emptyMap();
      }
    }
  }

  /**
   * Loads Resource configuration from external files folder.
   *
   * @return resource map
   */
  @SuppressWarnings("ConstantConditions")
  private Map<String, ResourceConfiguration> loadExternal(String subDirectory) {
    if (subDirectory == null) {
      return Collections.emptyMap();
    }
    // getExternalFilesDir returns null when shared storage is unavailable, and that is treated as
    // having no configurations.
    File externalDir = mContext.getExternalFilesDir(subDirectory);
    if (externalDir == null) {
      return Collections.emptyMap();
    }
    return loadFiles(externalDir);
  }

  /**
   * Loads Resource configuration from internal files folder which is private for this process.
   * Note, it may not be file, but a directory with multiple json files.
   *
   * @return resource map
   */
  @SuppressWarnings("ConstantConditions")
  private Map<String, ResourceConfiguration> loadInternal(String subDirectory) {
    if (subDirectory == null) {
      return Collections.emptyMap();
    }
    File filesDir = mContext.getFilesDir();
    // The subdirectory is resolved under the app's private files directory; loadFiles handles both
    // a single file and a directory tree.
    File filePath = new File(filesDir, subDirectory);
    return loadFiles(filePath);
  }

  /**
   * Loads Resource configuration from assets.
   *
   * @return resource map
   */
  @SuppressWarnings("ConstantConditions")
  private Map<String, ResourceConfiguration> loadAssets(String subDirectory) {
    if (subDirectory == null) {
      return Collections.emptyMap();
    }
    return loadAssetPath(mContext.getAssets(), subDirectory);
  }

  private boolean isJsonFile(String fileName) {
    return fileName.endsWith(".json");
  }

  private Map<String, ResourceConfiguration> parseConfigurations(
          InputStream inputStream) {
    ResourceConfigs configs;
    try {
      // Parse failures arrive as JsonDeserializeException and become an empty map. A document that
      // parses to null, or one without a ResourceConfigurations array, also gives an empty map
      // below.
      configs = parser.parse(inputStream, ResourceConfigs.class);
    } catch (JsonDeserializeException e) {
      return Collections.emptyMap();
    }
    if (configs == null) {
      return Collections.emptyMap();
    }
    if (configs.getConfigurations() == null) {
      return Collections.emptyMap();
    }
    Map<String, ResourceConfiguration> resources = new HashMap<>();
    // Entries are keyed by their Key value: a key repeated within one file keeps the last entry,
    // and an entry with no Key is stored under a null key.
    for (ResourceConfiguration resourceConfiguration : configs.getConfigurations()) {
      resources.put(resourceConfiguration.getResourceKey(), resourceConfiguration);
    }
    return resources;
  }

  private Map<String, ResourceConfiguration> loadFiles(File filePath) {
    Map<String, ResourceConfiguration> resources = new HashMap<>();
    // Recurses through directories. listFiles can return null on an I/O error, and such a
    // directory is skipped. Files that do not end in .json are ignored.
    if (filePath.isDirectory()) {
      File[] files = filePath.listFiles();
      if (files != null) {
        for (File file : files) {
          resources.putAll(loadFiles(file));
        }
      }
    } else if (isJsonFile(filePath)) {
      resources.putAll(parseFile(filePath));
    }
    return resources;
  }

  private boolean isJsonFile(File filePath) {
    return isJsonFile(filePath.getName());
  }

  /**
   * A .json-named path that does not exist or cannot be read yields an empty map.
   */
  private Map<String, ResourceConfiguration> parseFile(File filePath) {
    try (FileInputStream inputStream = new FileInputStream(filePath)) {
      return parseConfigurations(inputStream);
    } catch (FileNotFoundException fileNotFoundException) {
      return Collections.emptyMap();
    } catch (IOException ioException) {
      return Collections.emptyMap();
    }
  }

  Map<String, ResourceConfiguration> loadDirectory(ResourceDirectoryType directoryType, String regex) {
    ResourceUtils.checkNotNull(directoryType);
    switch (directoryType) {
      case ASSETS:
        return loadAssets(regex);
      case INTERNAL:
        return loadInternal(regex);
      case EXTERNAL:
        return loadExternal(regex);
      // RES has no loader, so passing it throws IllegalArgumentException; ResourceManager's
      // default directory types do not include it.
      default:
        throw new IllegalArgumentException("not supported directoryType. " + directoryType.name());
    }
  }
}
