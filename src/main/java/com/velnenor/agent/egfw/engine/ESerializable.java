/*
 * Marker interface that ties engine types to java.io.Serializable without adding methods.
 */
package com.velnenor.agent.egfw.engine;

import java.io.Serializable;

public interface ESerializable extends Serializable {

}
