/*
 * Named, typed procedure with a description, owned by a Component.
 */
package com.velnenor.agent.egfw.engine;

public interface Procedure extends NamedObject {

    String getType();

    Component getComponent();

    String getDescription();

}
