package com.velnenor.agent.egfw.engine.mode;

import com.velnenor.agent.egfw.engine.Manager;

/**
 * Engine manager that keeps the current mode; the engine's text dump prints it when one is
 * registered.
 */
public interface ModeChanger extends Manager {

    Object getCurrentMode();
}
