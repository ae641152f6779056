/*
 * Callback that receives an event along with its type name.
 */
package com.velnenor.agent.egfw.engine.f;

import com.velnenor.agent.egfw.engine.Event;

public interface EventListener {

    void dispatch(String eventType, Event event);

}
