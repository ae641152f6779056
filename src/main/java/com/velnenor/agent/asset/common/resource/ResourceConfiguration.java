package com.velnenor.agent.asset.common.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * A resource configuration, handles parsing of the json configuration file.
 *
 * <pre>
 * {@code
 *{
 *  "ResourceConfigurations": [
 *     {
 *        "FileName": "commands_en.json",
 *        "Key": "b39fae3f-785f-4950-8ef9-5d9276a72f30",
 *        "RelativePath": "",
 *        "Hash": "FBF34D9C042577E73BFED2153E0DB735"
 *      }
 *    ]
 *}
 *}
 * </pre>
 */

class ResourceConfiguration {

  /**
   * Each JSON key is annotated for both Jackson and Gson so the two parsers read the same file
   * format.
   */
  @JsonProperty("Hash")
  @SerializedName("Hash")
  private String hash;
  @JsonProperty("RelativePath")
  @SerializedName("RelativePath")
  private String relativePath;
  @JsonProperty("FileName")
  @SerializedName("FileName")
  private String fileName;
  @JsonProperty("Key")
  @SerializedName("Key")
  private String mKey;

  /**
   * No-argument constructor for reflective deserializers; every field stays null when its key is
   * absent.
   */
  ResourceConfiguration() {
  }

  /**
   * @return hash value from json conf file.
   */
  String getHash() {
    return hash;
  }

  /**
   * @return relative path from json conf file.
   */
  String getRelativePath() {
    return relativePath;
  }

  /**
   * @return file name from json conf file.
   */
  String getFileName() {
    return fileName;
  }

  /**
   * @return resource key from json conf file.
   */
  String getResourceKey() {
    // Used as the map key by the loader, so two entries with the same key overwrite each other.
    return mKey;
  }

  @Override
  public String toString() {
    // One "Name: value" line per field, with null fields printed as "null".
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("Key: ");
    stringBuilder.append(mKey);
    stringBuilder.append("\n");
    stringBuilder.append("FileName: ");
    stringBuilder.append(fileName);
    stringBuilder.append("\n");
    stringBuilder.append("RelativePath: ");
    stringBuilder.append(relativePath);
    stringBuilder.append("\n");
    stringBuilder.append("Hash: ");
    stringBuilder.append(hash);
    stringBuilder.append("\n");
    return stringBuilder.toString();
  }
}
