/*
 * Turns a JSON input stream into an instance of the requested type.
 */
package com.velnenor.agent.asset.common.resource;

import java.io.InputStream;

public interface ResourceParser {

  <T> T parse(InputStream inputStream, Class<T> type);
}
