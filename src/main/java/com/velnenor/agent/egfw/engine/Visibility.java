/*
 * Public or private visibility, made serializable through ESerializable.
 */
package com.velnenor.agent.egfw.engine;

public enum Visibility implements ESerializable {

    PRIVATE,
    PUBLIC

}
