/*
 * Engine runtime exception type for failures while executing commands.
 */
package com.velnenor.agent.egfw.engine.impl.command;

import com.velnenor.agent.egfw.engine.EngineRuntimeException;

class CommandExecutionException extends EngineRuntimeException {

}
