/*
 * Exception signalling that an object is not SAgentSerializable; it carries no message.
 */
package com.draratro.csx.sagent.fw.serialize;

/**
 * Thrown when {@link SAgentSerializable} is needed.
 * 
 */
public class NotSAgentSerializableException extends SAgentSerializationException {

	protected NotSAgentSerializableException() {
		super((String) null);
	}

}
