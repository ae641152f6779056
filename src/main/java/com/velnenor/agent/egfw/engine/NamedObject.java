/*
 * Base naming contract with a short name and a full name.
 */
package com.velnenor.agent.egfw.engine;

public interface NamedObject {

    String getName();

    String getFullName();

}
