/*
 * Top-level holder that Jackson or Gson fill from a configuration file's "ResourceConfigurations"
 * array; ResourceMapLoader parses into this type and reads the array through getConfigurations.
 */
package com.velnenor.agent.asset.common.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

class ResourceConfigs {
  @JsonProperty("ResourceConfigurations")
  @SerializedName("ResourceConfigurations")
  private ResourceConfiguration[] configurations;

  ResourceConfigs() {
  }

  ResourceConfiguration[] getConfigurations() {
    return configurations;
  }
}
