/*
 * Named mode with public or private visibility.
 */
package com.velnenor.agent.egfw.engine;

public interface Mode extends NamedObject {

    Visibility getVisibility();

}
