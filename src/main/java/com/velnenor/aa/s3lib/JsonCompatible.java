/*
 * Lets a type render itself as a JSONObject for JsonUtils serialization.
 */
package com.velnenor.aa.s3lib;

import org.json.JSONObject;

public interface JsonCompatible {
    JSONObject toJson();
}
