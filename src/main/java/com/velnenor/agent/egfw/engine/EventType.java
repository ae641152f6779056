/*
 * Component-owned event type that belongs to a category and declares properties.
 */
package com.velnenor.agent.egfw.engine;

import java.util.Collection;

public interface EventType extends EObject {

    EventCategory getCategory();

    Collection<? extends Property> getProperties();

}
