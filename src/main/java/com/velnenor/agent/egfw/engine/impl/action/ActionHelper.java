/*
 * Answers the runners' questions about which descriptor, response and command group fit an event,
 * and merges and converts properties along the way. Property maps are turned into strings keyed by
 * full property name, then checked against descriptor conditions by the condition matcher through
 * a fresh ActionValueResolver seeded with those strings. Descriptors and responses are picked as
 * the first match in collection order. Command groups are picked by a weighted wheel position that
 * the caller draws below totalWeight. fireErrorEvent lets runners raise the System.Embedded Action
 * ERROR event.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.ActionDescriptor;
import com.velnenor.agent.egfw.engine.ActionDescriptor.Type;
import com.velnenor.agent.egfw.engine.CommandGroup;
import com.velnenor.agent.egfw.engine.Engine;
import com.velnenor.agent.egfw.engine.Event;
import com.velnenor.agent.egfw.engine.EventType;
import com.velnenor.agent.egfw.engine.InteractionRule;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.Response;
import com.velnenor.agent.egfw.engine.ResponseDescriptor;
import com.velnenor.agent.egfw.engine.condition.ConditionMatcher;
import com.velnenor.agent.egfw.engine.condition.DefaultConditionMatcher;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.EventBuilder;
import com.velnenor.agent.egfw.engine.log.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class ActionHelper {

    private static final String TAG = "l";

    private ActionContext mContext;

    private ConditionMatcher conditionMatcher = new DefaultConditionMatcher();

    ActionHelper(ActionContext context) {
        mContext = context;
    }

    /**
     * Compares two action descriptors on their type.
     *
     * @return a negative number if a is small. a positive number if b is small and 0 if they are
     * the same.
     */
    private int compareTypes(Type a, Type b) {
        // A null type sorts below any type, and two nulls are equal. Otherwise the enum's
        // compareTo orders by declaration order.
        if (a == null && b == null) {
            return 0;
        } else if (a == null) {
            return -1;
        } else if (b == null) {
            return 1;
        } else {
            return a.compareTo(b);
        }
    }

    private boolean matchCondition(Map<String, Object> condition,
            Map<String, String> initialValues) {
        // A new resolver for each check keeps one condition's initial values out of the next.
        ActionValueResolver resolver = new ActionValueResolver(mContext);
        resolver.setInitialValues(initialValues);
        return conditionMatcher.matches(condition, resolver);
    }

    private Map<String, String> toStringMap(Map<Property, Object> properties) {
        Map<String, String> stringProperties = new HashMap<String, String>();

        for (Map.Entry<Property, Object> entry : properties.entrySet()) {
            Property key = entry.getKey();
            Object value = entry.getValue();
            // Null values are rejected rather than stringified, so callers must pass maps without
            // nulls, as collectProperties builds them.
            if (value == null) {
                throw new IllegalArgumentException("Value of property: " + key.getFullName()
                        + " is null!! Other properties: " + properties);
            }
            stringProperties.put(key.getFullName(), value.toString());
        }

        return stringProperties;
    }

    void fireErrorEvent() {
        Engine engine = mContext.getEngine();

        if (engine == null) {
            return;
        }

        // A lookup or firing failure is only logged as a warning and does not reach the caller.
        try {
            ComponentImpl embeddedComponent = ((ComponentImpl) engine
                    .getSystemComponent()).findComponentByName("System.Embedded");
            new EventBuilder()
                    .component(embeddedComponent)
                    .categoryName("Action")
                    .typeName("ERROR")
                    .fire();
        } catch (ResolveException e) {
            Log.warnCategory(TAG, "Could not find event: System.Embedded.Action.ERROR");
        }
    }

    /**
     * Walks the groups keeping a running weight total and returns the first whose total passes the
     * position. With weights 3 and 2, positions 0 to 2 give the first group, 3 and 4 give the
     * second, and 5 or more give null.
     */
    CommandGroup selectCommandGroup(Response response, int randomWheelPosition) {
        if (response == null) {
            return null;
        }

        if (randomWheelPosition < 0) {
            return null;
        }

        Collection<? extends CommandGroup> commandGroups = response.getCommandGroups();

        int lastWeightPosition = 0;
        for (CommandGroup commandGroup : commandGroups) {

            lastWeightPosition += commandGroup.getWeight();

            if (randomWheelPosition < lastWeightPosition) {
                return commandGroup;
            }
        }

        return null;
    }

    ResponseDescriptor selectResponseDescriptor(ActionDescriptor actionDescriptor,
            Map<Property, Object> properties) {
        if (actionDescriptor == null) {
            return null;
        }

        Collection<? extends ResponseDescriptor> responseDescriptors = actionDescriptor
                .getResponseDescriptors();

        if (responseDescriptors == null) {
            return null;
        }

        // Converted once before the loop, so a null property value throws even when no descriptor
        // would use it.
        Map<String, String> stringProperties = toStringMap(properties);

        for (ResponseDescriptor responseDescriptor : responseDescriptors) {
            if (matchCondition(responseDescriptor.getCondition(), stringProperties)) {
                return responseDescriptor;
            }
        }
        return null;
    }

    /**
     * An equal type replaces the pending one only when it is CONTINUE. A different type replaces
     * it only when it is declared later in the enum. For example, CONTINUE over CONTINUE is true,
     * and any type over one declared after it is false.
     */
    boolean shouldReplaceType(ActionDescriptor.Type previousType, Type currentType) {
        if (currentType.equals(previousType)) {
            switch (currentType) {
                case CONTINUE:
                    return true;
                default:
                    return false;
            }
        } else if (compareTypes(currentType, previousType) > 0) {
            return true;
        }

        return false;
    }

    ActionDescriptor findActionDescriptor(InteractionRule rule, Event event,
            Map<Property, Object> properties) {
        if (rule == null) {
            return null;
        }

        Collection<? extends ActionDescriptor> actionDescriptors = rule.getActionDescriptors();
        Map<String, String> stringProperties = toStringMap(properties);

        // The first descriptor in order whose request equals the event's type and whose condition
        // matches wins.
        for (ActionDescriptor actionDescriptor : actionDescriptors) {
            EventType request = actionDescriptor.getRequest();
            Map<String, Object> condition = actionDescriptor.getCondition();

            if (request.equals(event.getType())
                    && matchCondition(condition, stringProperties)) {
                return actionDescriptor;
            }
        }

        return null;
    }

    Map<Property, Object> mergeProperties(Map<Property, Object> firstSet,
            Map<Property, Object> secondSet) {
        // Keys in secondSet override those in firstSet. A null set counts as empty, and neither
        // input is modified.
        Map<Property, Object> properties = new HashMap<Property, Object>();

        if (firstSet != null) {
            properties.putAll(firstSet);
        }

        if (secondSet != null) {
            properties.putAll(secondSet);
        }
        return properties;
    }

    Response selectResponse(ResponseDescriptor responseDescriptor,
            Map<Property, Object> properties) {
        if (responseDescriptor == null) {
            return null;
        }

        // The first response whose locale equals the context locale or is the literal "default" is
        // returned, so a "default" entry listed before an exact match is the one chosen.
        for (Response response : responseDescriptor.getResponses()) {
            if (response.getLocale().equals(mContext.getLocale())) {
                return response;
            }
            if (response.getLocale().equals("default")) {
                return response;
            }
        }

        return null;
    }

    Map<Property, Object> collectProperties(Event event) {
        Collection<? extends Property> properties = event.getType().getProperties();
        Map<Property, Object> eventProperties = new HashMap<Property, Object>();
        for (Property property : properties) {
            // The full name is tried first and the short name second. Properties with no value are
            // left out, so the map never holds nulls.
            Object value = event.getParameter(property.getFullName());
            if (value == null) {
                value = event.getParameter(property.getName());
            }
            if (value != null) {
                eventProperties.put(property, value);
            }
        }
        return eventProperties;
    }

    int totalWeight(Collection<? extends CommandGroup> commandGroups) {
        int totalWeight = 0;

        // A null collection weighs 0.
        if (commandGroups == null) {
            return 0;
        }
        for (CommandGroup commandGroup : commandGroups) {
            totalWeight += commandGroup.getWeight();
        }
        return totalWeight;
    }
}
