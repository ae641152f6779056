/*
 * Unchecked engine exception type with no added state or behavior.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.engine.EngineRuntimeException;

public class UserDefinedError extends EngineRuntimeException {

}
