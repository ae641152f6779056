/*
 * Named module with a description, language and module versions, and a name-keyed registry of
 * event categories whose lookup can throw ResolveException.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.ResolveException;

import java.util.Map;

public interface Module extends NamedObject {

    String getDescription();

    Version getLanguageVersion();

    Version getVersion();

    Map<String, ? extends EventCategory> getEventCategories();

    EventCategory findEventCategoryByName(
            String name) throws ResolveException;

}
