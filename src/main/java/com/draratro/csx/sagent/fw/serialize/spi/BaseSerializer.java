/*
 * Root of all serializers; it holds the spec a serializer was built for. DEFAULT_TYPE is an
 * identity-compared marker that subclasses pass when the caller gave no type.
 */
package com.draratro.csx.sagent.fw.serialize.spi;

import com.draratro.csx.sagent.fw.util.Preconditions;
import com.draratro.csx.sagent.fw.serialize.SerializationSpec;

import java.lang.reflect.Type;

public abstract class BaseSerializer {

	/**
	 * Marker type meaning that no explicit type was given.
	 */
	protected static final Type DEFAULT_TYPE = new Type() {
	};

	private final SerializationSpec spec;

	protected BaseSerializer(SerializationSpec spec) {
		this.spec = Preconditions.checkNotNull(spec, "spec");
	}

}
