/*
 * Raised when no provider supports a spec. The message is the spec's toString, so the spec must
 * not be null. The supported specs are copied, which freezes a live view, such as the registry's
 * key set, at that moment.
 */
package com.draratro.csx.sagent.fw.serialize.spi;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializationException;
import com.draratro.csx.sagent.fw.serialize.SerializationSpec;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class NotSupportedSpecException extends SAgentSerializationException
{
	private final SerializationSpec spec;

	private final Set<SerializationSpec> supportedSpecs;

	public NotSupportedSpecException(SerializationSpec spec, final Collection<? extends SerializationSpec> supportedSpecs)
	{
		super(spec.toString());
		this.spec = spec;
		this.supportedSpecs = new HashSet<SerializationSpec>(supportedSpecs);
	}
}
