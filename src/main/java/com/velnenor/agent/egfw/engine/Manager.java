/*
 * Engine-scoped service with initialize and terminate hooks that take the Engine.
 */
package com.velnenor.agent.egfw.engine;

public interface Manager {

    void initialize(Engine engine);

    void terminate(Engine engine);

}
