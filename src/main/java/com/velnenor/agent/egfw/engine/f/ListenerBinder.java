/*
 * Exposes an event listener and accepts a component loader to bind.
 */
package com.velnenor.agent.egfw.engine.f;

import com.velnenor.agent.egfw.engine.ComponentLoader;

public interface ListenerBinder {

    public EventListener getEventListener();

    public void bindLoader(ComponentLoader loader);

}
