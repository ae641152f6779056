/*
 * Component-owned set of event types whose name lookup can fail with ResolveException.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.ResolveException;

import java.util.Set;

public interface EventCategory extends EObject {

    Set<EventType> getTypes();

    EventType findByName(String name) throws ResolveException;

}
