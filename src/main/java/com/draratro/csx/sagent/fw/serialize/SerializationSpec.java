/*
 * Contract a serialization format meets: its content type and whether it works over character
 * streams.
 */
package com.draratro.csx.sagent.fw.serialize;

/**
 * <p>
 * Basic representation of spec.
 * </p>
 *
 */
public interface SerializationSpec
{

	/**
	 * Returns true if Reader and Writer can be used to send/receive the message form serializer
	 * and deserializer.
	 */
	boolean isCharacterBased();

    String getContentType();

}
