/*
 * Narrower parse failure for malformed input; GsonExceptions throws it for JSON syntax errors.
 */
package com.draratro.csx.sagent.fw.serialize;

/**
 * Thrown if input has invalid syntax.
 *
 */
public class SAgentSerializationSyntaxException extends SAgentSerializationParseException
{

	public SAgentSerializationSyntaxException(String message, Throwable cause) {
		super(message, cause);
	}

}
