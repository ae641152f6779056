/*
 * Static entry point. SerializerProvider.loadProvider resolves a spec to a provider and caches it,
 * and that provider then builds a new serializer for the spec. DEFAULT_SPEC is JSON_1.
 * createCharacterBasedSerializer rejects specs that are not character-based before creating
 * anything, then casts the result to StreamSerializer.
 */
package com.draratro.csx.sagent.fw.serialize;

import com.draratro.csx.sagent.fw.serialize.spi.BaseSerializer;
import com.draratro.csx.sagent.fw.serialize.spi.SerializerProvider;
import com.draratro.csx.sagent.fw.serialize.spi.StreamSerializer;

/**
 * Entry point for serialization.
 * 
 */
public final class SAgentSerializers {

	/**
	 * Default serialization spec, {@link SerializationFormat#JSON_1}.
	 */
	public static final SerializationSpec DEFAULT_SPEC = SerializationFormat.JSON_1;

	/**
	 * Ask the provider for serializer to support the spec.
	 * 
	 * @return a serializer for the spec.
	 */
	public static BaseSerializer createSerializer(final SerializationSpec spec) {
		return SerializerProvider.loadProvider(spec).getSerializer(spec);
	}

	public static StreamSerializer createCharacterBasedSerializer(final SerializationSpec spec) {
		if (!spec.isCharacterBased())
		{
			throw new IllegalArgumentException(
					"createCharacterBasedSerializer() accepts only spec that spec.isCharacterBased() returns true.");
		}

		// A provider that returns something other than a StreamSerializer for a character-based
		// spec fails here with ClassCastException.
		return (StreamSerializer) createSerializer(spec);
	}

}
