/*
 * Named object that also reports the Component it belongs to.
 */
package com.velnenor.agent.egfw.engine;

public interface EObject extends NamedObject {

    Component getComponent();

}
