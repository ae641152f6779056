package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.GoalImpl;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.HashMap;
import java.util.Map;

/**
 * A goal section element, containing goals in a component.
 *
 */
class GoalSection2 extends JsonSection<GoalSection2.Goal2, GoalImpl, ComponentImpl> {
    GoalSection2(ComponentRef ref) {
        super(ref, "Goals", "goal");
    }

    @Override
    protected JsonNode createElement(Map element) throws ParsingException {
        return parseGoal(element);
    }

    /**
     * Parses a partial goal from a JSON object element in the Goals section.
     * @param element The JSON object.
     * @return The corresponding Goal2 object.
     * @throws ParsingException If the object cannot be parsed.
     */
    protected Goal2 parseGoal(Map<String, Object> element) throws ParsingException {
        Goal2 goal = new Goal2(this);
        goal.parse(element);
        return goal;
    }

    /**
     * Resolves the goals of this section as EGFW goals.
     * @param arg The component to which newly resolved goals should be added.
     * @param step The build step.
     * @return The built goals by name.
     * @throws ResolveException If the build process has been failed, or if the step is not
     *         STEP_2.
     */
    public Map<String, GoalImpl> resolve3(ComponentImpl arg, StepKind step)
            throws ResolveException {
        // Only step two is accepted. Any other step throws a ResolveException without a message.
        switch (step) {
        case STEP_2:
            return buildGoals(arg);
        default:
            throw new ResolveException();
        }
    }

    private Map<String, GoalImpl> buildGoals(ComponentImpl component)
            throws ResolveException {
        Map<String, GoalImpl> goals = new HashMap<String, GoalImpl>();
        // Goals are read from the element map, so iteration order follows the HashMap and not the
        // JSON order.
        for (Goal2 goal: this.getElementMap().values()) {
            GoalImpl goal0 = goal.buildGoal(component);
            // The element map is keyed by raw name text, so two entries resolving to the same name
            // are caught here.
            if (goals.containsKey(goal0.getName())) {
                throw new ResolveException("goal " + goal0.getName()
                        + " duplicated in component "
                        + component.getFullName());
            }
            goals.put(goal0.getName(), goal0);
        }
        return goals;
    }

    @Override
    public String toString() {
        return "Goal Section { goals = " + this.getElementMap() + " }";
    }

    static class Goal2 extends JsonNode {
        private final GoalSection2 section;
        private PropertySection.PropertiesSection<GoalImpl> properties;

        Goal2(GoalSection2 section) {
            super(true);
            this.section = section;
        }

        @Override
        protected void parseContent(Map<String, Object> map) throws ParsingException {
            // The properties are parsed in the context of the ComponentRef that owns this section.
            PropertySection.PropertiesSection<GoalImpl> properties =
                    new PropertySection.PropertiesSection<GoalImpl>(this.section.getComponent());
            properties.parse(map);
            this.properties = properties;
        }

        /**
         * Converts this partial goal to a {@link GoalImpl}.
         * @param owner The parent component.
         * @return A corresponding goal.
         * @throws ResolveException If the goal could not be resolved.
         */
        GoalImpl buildGoal(ComponentImpl owner) throws ResolveException {
            // The name is resolved against the owner. The goal is created in the component the
            // resolved name points to, which can differ from the owner it is later appended to.
            Name name = getName().resolve(owner);

            GoalImpl goal = new GoalImpl(name.getComponent(), name.getFirst());
            goal.setProperties(this.properties.createProperties(goal));
            return goal;
        }

        @Override
        public String toString() {
            return "Goal { " + super.toString() + " }";
        }
    }
}
