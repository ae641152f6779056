/*
 * Component-owned goal that is described by a collection of properties.
 */
package com.velnenor.agent.egfw.engine;

import java.util.Collection;

public interface Goal extends EObject {

    Collection<? extends Property> getProperties();

}
