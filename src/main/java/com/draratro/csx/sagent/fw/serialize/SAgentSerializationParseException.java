/*
 * Parse failure, a subtype of SAgentSerializationException that always takes a message and a
 * cause.
 */
package com.draratro.csx.sagent.fw.serialize;

/**
 * Thrown if input has invalid syntax or was not in expected format.
 *
 */
public class SAgentSerializationParseException extends SAgentSerializationException
{

	public SAgentSerializationParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
