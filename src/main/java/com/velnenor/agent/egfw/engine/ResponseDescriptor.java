/*
 * Describes responses guarded by a string-keyed condition, together with properties and
 * source-to-target property mappings.
 */
package com.velnenor.agent.egfw.engine;

import java.util.Collection;
import java.util.Map;

public interface ResponseDescriptor extends EObject {

    Map<String, Object> getCondition();

    Collection<? extends Property> getProperties();

    Collection<? extends PropertyMapping> getPropertyMappings();

    Collection<? extends Response> getResponses();

    /**
     * Each mapping pairs a source property with a target property.
     */
    public interface PropertyMapping {

        Property getSource();

        Property getTarget();

    }

}
