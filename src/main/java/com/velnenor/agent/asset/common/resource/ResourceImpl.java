/*
 * ResourceLocation value that pairs a resolved URI with the configured file name, both required to
 * be non-null. getPath returns the URI, which ResourceStreamOpener later dispatches on by scheme;
 * the name appears only in toString.
 */
package com.velnenor.agent.asset.common.resource;

import com.velnenor.agent.asset.common.resource.provider.ResourceLocation;

/**
 * Implementation of a ResourceLocation.
 */
class ResourceImpl implements ResourceLocation {

  private String mUri;
  private String mName;

  ResourceImpl(String uri, String name) {
    ResourceUtils.checkNotNull(uri);
    ResourceUtils.checkNotNull(name);
    this.mUri = uri;
    this.mName = name;
  }

  @Override
  public String getPath() {
    return mUri;
  }

  @Override
  public String toString() {
    return "ResourceImpl{" +
            "mUri='" + mUri + '\'' +
            ", mName='" + mName + '\'' +
            '}';
  }
}
