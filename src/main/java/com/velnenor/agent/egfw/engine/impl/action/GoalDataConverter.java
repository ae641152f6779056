/*
 * Converts between a flat property-to-value map and goal data keyed by goal. Packing puts every
 * value into one GoalData under a shared placeholder goal, keyed by each property's full name.
 * Unpacking walks each real goal's properties and reads their values back by short name, then by
 * full name. Null or empty input gives an empty immutable map in both directions.
 */
package com.velnenor.agent.egfw.engine.impl.action;

import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.engine.Goal;
import com.velnenor.agent.egfw.engine.GoalData;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.impl.GoalDataImpl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class GoalDataConverter {

    /**
     * Serves only as a map key: each of its methods throws UnsupportedOperationException, so
     * callers must not query it. A map from toGoalData therefore can't be fed to toPropertyValues,
     * which calls getProperties.
     */
    private static final Goal PLACEHOLDER_GOAL = new Goal() {
        @Override
        public Component getComponent() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getFullName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getName() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Collection<? extends Property> getProperties() {
            throw new UnsupportedOperationException();
        }
    };

    Map<Goal, GoalData> toGoalData(Map<Property, Object> propertyToValues) {
        if (propertyToValues != null && !propertyToValues.isEmpty()) {
            Map<Goal, GoalData> GoalFrom = new HashMap<>();

            GoalDataImpl.Builder goalDataBuilder = new GoalDataImpl.Builder(PLACEHOLDER_GOAL);
            for (Map.Entry<Property, Object> propertyEntry : propertyToValues.entrySet()) {
                Property property = propertyEntry.getKey();
                Object value = propertyEntry.getValue();
                goalDataBuilder.put(property.getFullName(), value);
            }

            GoalData goalData = goalDataBuilder.build();
            GoalFrom.put(PLACEHOLDER_GOAL, goalData);

            return GoalFrom;
        } else {
            return Collections.emptyMap();
        }
    }

    Map<Property, Object> toPropertyValues(Map<Goal, GoalData> goalDataMap) {
        if (goalDataMap != null && !goalDataMap.isEmpty()) {
            Map<Property, Object> propertyValues = new HashMap<>();

            for (Map.Entry<Goal, GoalData> goalDataEntry : goalDataMap.entrySet()) {
                Goal goal = goalDataEntry.getKey();
                GoalData goalData = goalDataEntry.getValue();
                for (Property property : goal.getProperties()) {
                    // The short name is tried first; a property found under neither name is still
                    // put, with a null value.
                    Object value = goalData.get(property.getName());
                    if (value == null) {
                        value = goalData.get(property.getFullName());
                    }
                    // If two goals list the same property, the later entry in map iteration order
                    // wins.
                    propertyValues.put(property, value);
                }
            }

            return propertyValues;
        } else {
            return Collections.emptyMap();
        }
    }
}
