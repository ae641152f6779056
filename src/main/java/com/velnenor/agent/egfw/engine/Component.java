/*
 * Contract for a loaded component: its type, versions and description, event posting and firing,
 * and registries of event categories, trigger types, actions, functions, modes, goals, response
 * descriptors and rules. Most registries are exposed as a name-keyed map with a matching find
 * method that declares ResolveException.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.ResolveException;

import java.util.Collection;
import java.util.Map;

public interface Component extends NamedObject {

    String getType();

    Version getLanguageVersion();

    Version getVersion();

    String getDescription();

    boolean isVirtual();

    ComponentLoader getComponentLoader();

    void post(Event event);

    /**
     * Takes the parts of an event (type, key and parameter map) rather than a built Event, and
     * returns an Event.
     */
    Event fireEvent(EventType type, Object key, Map<String, Object> parameters);

    Map<String, ? extends EventCategory> getEventCategories();

    EventCategory findEventCategoryByName(String eventCategoryName) throws ResolveException;

    Map<String, ? extends Trigger.Type> getTriggerTypes();

    Trigger.Type findTriggerTypeByName(String eventTypeName) throws ResolveException;

    /**
     * Actions and functions are both maps of Procedure, but they are kept as separate registries,
     * each with its own finder.
     */
    Map<String, ? extends Procedure> getActions();

    Procedure findActionByName(String name) throws ResolveException;

    Map<String, ? extends Procedure> getFunctions();

    Procedure findFunctionByName(String name) throws ResolveException;

    Map<String, ? extends Mode> getModes();

    Mode findModeByName(String name) throws ResolveException;

    Collection<? extends Mode> getAvailableModes();

    Map<String, ? extends Goal> getGoals();

    Goal findGoalByName(String name) throws ResolveException;

    Map<String, ? extends ResponseDescriptor> getResponseDescriptors();

    ResponseDescriptor findResponseDescriptorByName(String name) throws ResolveException;

    Map<String, ? extends Rule> getRules();

    Rule findRuleByName(String name) throws ResolveException;

    /**
     * Unlike the find-by-name methods, this one declares no ResolveException and returns a
     * collection of rules for one trigger.
     */
    Collection<? extends Rule> findRulesByTrigger(Trigger event);

    Mode getInitialMode();

}
