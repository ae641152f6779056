/*
 * Maps resource keys to resolved URIs using JSON configuration files. load scans each directory
 * type and config root through ResourceMapLoader and swaps in a new key-to-configuration map;
 * until load runs, every lookup fails as unregistered. findResource tries each root directory,
 * resolves the entry's file through ResourceUriResolver, optionally checks its MD5 with
 * ResourceHashVerifier, and returns a ResourceImpl. openStream hands a location to
 * ResourceStreamOpener. The map is the state shared between callers, and it is read and replaced
 * under the instance lock.
 */
package com.velnenor.agent.asset.common.resource;

import android.content.Context;

import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;
import com.velnenor.agent.asset.common.resource.provider.ResourceProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Locates resources registered in json configuration files.
 */
public final class ResourceManager implements ResourceProvider {

  private final Logger mLogger = LoggerFactory.getLogger(ResourceManager.class);
  private final ResourceMapLoader resourceLoader;
  private final ResourceUriResolver uriResolver;
  private final ResourceHashVerifier hashVerifier;
  private final ResourceStreamOpener streamOpener;
  /**
   * Starts empty, so lookups made before load return null instead of failing; load replaces the
   * whole map rather than changing it in place.
   */
  private Map<String, ResourceConfiguration> resourceMap = Collections.emptyMap();
  private String[] configRoots;
  private String[] rootDirs;
  /**
   * Comes from the builder's default of ASSETS, INTERNAL, EXTERNAL, the only value the builder
   * assigns to it.
   */
  private ResourceDirectoryType[] directoryTypes;
  private boolean allowExternal;

  private ResourceManager(ResourceManagerBuilder builder) {
    configRoots = builder.configRoots;
    rootDirs = builder.rootDirs;
    directoryTypes = builder.directoryTypes;
    allowExternal = builder.allowExternal;

    resourceLoader = new ResourceMapLoader(builder.mContext);
    uriResolver = new ResourceUriResolver(builder.mContext);
    hashVerifier = new ResourceHashVerifier(builder.mContext);
    streamOpener = new ResourceStreamOpener(builder.mContext);
  }

  /**
   * Fixed priority: an external file wins when allowed, then an internal file, then a raw resource
   * matched by file name alone, then an asset. The first non-null URI is returned, and null means
   * no location had the file.
   */
  private String resolveUri(
          String rootDir, ResourceConfiguration resourceConfiguration) {
    String uri = null;
    if (this.allowExternal) {
      uri = uriResolver.resolveExternalUri(rootDir, resourceConfiguration);
    }
    if (uri == null) {
      uri = uriResolver.resolveInternalUri(rootDir, resourceConfiguration);
    }
    if (uri == null) {
      uri = uriResolver.resolveResourceUri(resourceConfiguration);
    }
    if (uri == null) {
      uri = uriResolver.resolveAssetUri(rootDir, resourceConfiguration);
    }
    return uri;
  }

  private ResourceConfiguration findConfiguration(String resourceKey) {
    synchronized (this) {
      return resourceMap.get(resourceKey);
    }
  }

  public void load() {
    Map<String, ResourceConfiguration> map = new HashMap<>();

    // Later putAll calls overwrite earlier ones, so with the default order a key defined in both
    // assets and internal files takes the internal entry, and external entries override both.
    for (ResourceDirectoryType directoryType : this.directoryTypes) {
      if (!this.allowExternal
              && directoryType.equals(ResourceDirectoryType.EXTERNAL)) {
        continue;
      }
      for (String regex : this.configRoots) {
        mLogger.trace("loadResourceConfiguration() : rootDir={}, configRoot={}",
                directoryType, regex);
        Map<String, ResourceConfiguration> loadedMap =
                this.resourceLoader.loadDirectory(directoryType, regex);
        map.putAll(loadedMap);
      }
    }
    // The new map is built without the lock and published in one assignment, so concurrent
    // findResource calls see either the old map or the complete new one.
    synchronized (this) {
      this.resourceMap = map;
    }
  }

  @Override
  public InputStream openStream(ResourceLocation resourceLocation) throws IOException {
    ResourceUtils.checkNotNull(resourceLocation);
    return streamOpener.openStream(resourceLocation);
  }

  public ResourceLocation findResource(String resourceKey, boolean verifyHash) {
    ResourceConfiguration resourceConfiguration = findConfiguration(resourceKey);
    if (resourceConfiguration != null) {
      String uri = null;
      // Root directories are tried in order and the first one that resolves wins. The raw-resource
      // step ignores rootDir, so a raw match under the first root stops the search before later
      // roots are tried for files or assets.
      for (String rootDir : this.rootDirs) {
        uri = resolveUri(rootDir, resourceConfiguration);
        if (uri != null) {
          break;
        }
      }
      if (uri != null) {
        // With verifyHash set, a hash mismatch or an unreadable file returns null without logging
        // here, unlike the two not-found cases below.
        if (verifyHash
                && !hashVerifier.verifyHash(uri, resourceConfiguration.getHash())) {
          return null;
        }
        return new ResourceImpl(uri, resourceConfiguration.getFileName());
      }
      mLogger.warn("Could not find resource with key: "
              + resourceKey + ". No corresponding resource.");
      return null;
    }
    mLogger.warn("Could not find resource with key: "
            + resourceKey + ". Key is not registered.");
    return null;
  }

  @Override
  public ResourceLocation locate(String resourceKey) {
    // Lookups through the ResourceProvider interface never check the hash.
    return findResource(resourceKey, false);
  }

  public static final class ResourceManagerBuilder {
    private Context mContext;
    private boolean allowExternal;
    /**
     * The default single empty entry makes the top of each location the place that is scanned or
     * used as the base directory.
     */
    private String[] configRoots = {""};
    private String[] rootDirs = {""};
    private ResourceDirectoryType[] directoryTypes =
            {ResourceDirectoryType.ASSETS,
                    ResourceDirectoryType.INTERNAL,
                    ResourceDirectoryType.EXTERNAL};

    /**
     * Constructor of ResourceManagerBuilder.
     * @param context context
     */
    public ResourceManagerBuilder(Context context) {
      ResourceUtils.checkNotNull(context);
      this.mContext = context;
    }

    public ResourceManager build() {
      return new ResourceManager(this);
    }

    public ResourceManagerBuilder setAllowExternal(boolean allow) {
      this.allowExternal = allow;
      return this;
    }

    public ResourceManagerBuilder setConfigRoots(String... regex) {
      ResourceUtils.checkNotNull(regex);
      // The array is stored as given, so later changes the caller makes to it are seen by a
      // manager built afterwards.
      this.configRoots = regex;
      return this;
    }

    public ResourceManagerBuilder setRootDirs(String... dir) {
      ResourceUtils.checkNotNull(dir);
      this.rootDirs = dir;
      return this;
    }
  }

}
