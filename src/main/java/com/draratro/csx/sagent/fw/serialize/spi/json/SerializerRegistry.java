/*
 * Supplies serializers for the JSON formats. Each Variant pairs a SerializationFormat spec with a
 * factory method, the constructor indexes the variants by spec, and createSerializer looks up the
 * variant for a requested spec and builds a serializer from it.
 */
package com.draratro.csx.sagent.fw.serialize.spi.json;

import com.draratro.csx.sagent.fw.serialize.SerializationFormat;
import com.draratro.csx.sagent.fw.serialize.SerializationSpec;
import com.draratro.csx.sagent.fw.serialize.spi.BaseSerializer;
import com.draratro.csx.sagent.fw.serialize.spi.SerializerProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SerializerRegistry extends SerializerProvider {

	private static enum Variant {
	    JSON_1 (SerializationFormat.JSON_1) {
	        @Override
	        BaseSerializer create() {
	            return new GsonSerializer();
	        }
	    },
	    SIMPLEJSON_1(SerializationFormat.SIMPLEJSON_1) {
	    	@Override
	    	BaseSerializer create() {
	    		return new SimpleJsonSerializer();
	    	}
	    };
	    
	    private final SerializationSpec spec;
	
	    Variant(SerializationSpec spec) {
	        this.spec = spec;
	    }
	
	    SerializationSpec getSpec() { return spec; }
	
	    /**
	     * Each constant overrides this to return a new instance of its serializer class.
	     */
	    abstract BaseSerializer create();
	}

	private final Map<SerializationSpec, Variant> variants;

    public SerializerRegistry() {
        variants = new LinkedHashMap<SerializationSpec, SerializerRegistry.Variant>();
        // Iterates in declaration order, so the LinkedHashMap keeps JSON_1 before SIMPLEJSON_1; if
        // two constants shared a spec, containsKey keeps the first.
        for (Variant variant : Variant.values()) {
            if (!variants.containsKey(variant.getSpec())) {
                variants.put(variant.getSpec(), variant);
            }
        }
    }

	@Override
	public Set<SerializationSpec> getSupportedSpecs() {
		// Returns the map's key view itself, not a copy.
		return variants.keySet();
	}

	@Override
	protected BaseSerializer createSerializer(SerializationSpec spec) {
		// Each call builds a new serializer; a spec missing from the map makes get return null, so
		// create throws NullPointerException.
		return variants.get(spec).create();
	}
}
