/*
 * Empty marker type used for language and component versions.
 */
package com.velnenor.agent.egfw.engine;

public interface Version {

}
