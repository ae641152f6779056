/*
 * Configuration store that is read by a path string or by path segments, and written by path.
 */
package com.velnenor.agent.egfw.engine;

public interface Configuration {

    <T> T getByPath(String path);

    <T> T get(String ... path);

    void set(String path, Object value);

}
