/*
 * Named property whose type is itself a named object.
 */
package com.velnenor.agent.egfw.engine;

public interface Property extends NamedObject {

    Type getType();

    public static interface Type extends NamedObject {

    }

}
