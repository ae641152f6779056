/*
 * Unchecked root of the serialization exceptions; the parse, syntax, unsupported-spec and
 * not-serializable exceptions extend it, so one catch covers them all.
 */
package com.draratro.csx.sagent.fw.serialize;

/**
 * Thrown if {@link com.draratro.csx.sagent.fw.serialize.spi.BaseSerializer} failed to either serialize or deserialize object.
 *
 */
public class SAgentSerializationException extends RuntimeException
{

	public SAgentSerializationException(String message) {
		super(message);
	}

	public SAgentSerializationException(String message, Throwable cause) {
		super(message, cause);
	}

	public SAgentSerializationException(Throwable cause) {
		super(cause);
	}

}
