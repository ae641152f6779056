/*
 * Parses interaction rules into a tree of nodes (rule, action descriptors, response descriptors,
 * property mappings) and, in resolution step 5, turns each rule into an InteractionRuleImpl
 * attached to the action it names. Parsing only reads and checks fields and keeps names as
 * unresolved Name.Compound values. Resolution walks the tree top-down, resolving every name
 * against the component passed to runStep and looking up actions, event types, goals, response
 * descriptors and properties. Items are handled in getItems order, so descriptor, response,
 * mapping and goal-chain lists keep their source order.
 */
package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.ActionDescriptor;
import com.velnenor.agent.egfw.engine.Property;
import com.velnenor.agent.egfw.engine.impl.ActionDescriptorImpl;
import com.velnenor.agent.egfw.engine.impl.ActionImpl;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.EventImpl;
import com.velnenor.agent.egfw.engine.impl.GoalImpl;
import com.velnenor.agent.egfw.engine.impl.InteractionRuleImpl;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.impl.PropertyImpl;
import com.velnenor.agent.egfw.engine.impl.PropertyMappingImpl;
import com.velnenor.agent.egfw.engine.impl.ResponseDescriptorImpl;
import com.velnenor.agent.egfw.engine.impl.Utilities;
import com.velnenor.agent.egfw.engine.impl.ref.ResponseDescriptorReference;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class InteractionRuleSection extends JsonSection<InteractionRuleSection.ActionRuleSection, Void, ComponentImpl> {

    InteractionRuleSection(final ComponentRef parent) {
        super(parent, "InteractionRules", "interaction rule", false, false);
    }

    /**
     * Walks the parsed rules in order. The first rule that fails stops the loop, and the rules
     * before it stay attached to their actions.
     */
    private void attachRules(final ComponentImpl component) throws ResolveException {
        for (final ActionRuleSection section : getItems()) {
            section.attachRule(component);
        }
    }

    @Override
    protected JsonNode createElement(final Map map) throws ParsingException {
        return createActionRuleSection(map);
    }

    protected ActionRuleSection createActionRuleSection(final Map<String, Object> fields)
        throws ParsingException {
        final ActionRuleSection section = new ActionRuleSection(this);
        section.parse(fields);
        return section;
    }

    /**
     * Rules are attached to actions as a side effect, so the returned map is null. Every step
     * except STEP_5 throws a ResolveException.
     */
    public Map<String, Void> runStep(final ComponentImpl component, final StepKind step)
        throws ResolveException {
        switch (step) {
        case STEP_5:
            attachRules(component);
            return null;
        default:
            throw new ResolveException();
        }
    }

    @Override
    public String toString() {
        return "Interaction Rule Section { " + getElementMap() + " }";
    }

    static class PropertyMapping extends JsonNode {

        /**
         * After resolution, the source decides the lookup. When getFirst2 is non-null it names an
         * event property; otherwise it names a goal property.
         */
        private Name.Compound source;

        /**
         * Only its getFirst part is used, to pick a property of the enclosing response descriptor.
         */
        private Name.Compound target;

        PropertyMapping(final ResponseDescriptorSection parent) {
            super(false);
        }

        @Override
        protected void parseContent(final Map<String, Object> fields) throws ParsingException {
            // Both keys are required: getString is called with nullable false, so a missing key
            // throws a ParsingException.
            this.source = parseName(fields, "Source", true);
            this.target = parseName(fields, "Target", false);
        }

        PropertyMappingImpl createMapping(final ComponentImpl component,
            final ResponseDescriptorImpl descriptor) throws ResolveException {
            PropertyImpl source = null;
            final Name sourceName = this.source.resolve(component);
            final ComponentImpl sourceComponent = sourceName.getComponent();
            // Example: with first2 set, the search goes through the category named by getMiddle,
            // then the event type named by getFirst2, and matches getFirst against that type's
            // properties. Without first2, getMiddle is the goal name and getFirst the property.
            if (sourceName.getFirst2() != null) {
                final EventImpl.Type eventType =
                    sourceComponent.findEventCategoryByName(sourceName.getMiddle()).findByName(
                        sourceName.getFirst2());
                // The first property whose name matches wins, and later ones with the same name
                // are ignored. The goal branch below works the same way.
                for (final Property property : eventType.getProperties()) {
                    if (Utilities.equals(property.getName(), sourceName.getFirst())) {
                        source = (PropertyImpl) property;
                        break;
                    }
                }
            } else {
                final GoalImpl goal = sourceComponent.findGoalByName(sourceName.getMiddle());
                for (final Property property : goal.getProperties()) {
                    if (Utilities.equals(property.getName(), sourceName.getFirst())) {
                        source = (PropertyImpl) property;
                        break;
                    }
                }
            }
            // Both branches leave source null when nothing matches, so this one check covers event
            // and goal sources.
            if (source == null) {
                throw new ResolveException("source (property) " + sourceName.getText()
                    + " not found in response descriptor " + descriptor.getFullName());
            }
            final Name targetName = this.target.resolve(component);
            PropertyImpl target = null;
            // The target must be one of the descriptor's own properties; the component part of
            // targetName is not consulted.
            for (final PropertyImpl property : descriptor.getProperties()) {
                if (Utilities.equals(property.getName(), targetName.getFirst())) {
                    target = property;
                    break;
                }
            }
            if (target == null) {
                throw new ResolveException("target (property) " + targetName.getText()
                    + " not found in response descriptor " + descriptor.getFullName());
            }
            return new PropertyMappingImpl(source, target);
        }

        Name.Compound parseName(final Map<String, Object> fields,
            final String key, final boolean mandatory) throws ParsingException {
            // Name.Compound reports malformed text as a ResolveException. It is rewrapped so that
            // parsing fails with a ParsingException.
            try {
                final String text = JsonUtils2.getString(fields, key, false, true);
                return new Name.Compound(text, mandatory);
            } catch (final ResolveException e) {
                throw new ParsingException(e);
            }
        }

        @Override
        public String toString() {
            return "Property Mapping { name = " + super.toString() + ", source = " + this.source
                + ", target = " + this.target + " }";
        }
    }

    static class ResponseDescriptorSection extends
        ElementContainer<PropertyMapping> {

        /**
         * Raw JSON object from the optional Condition key, null when absent. It is passed
         * unchanged to the reference.
         */
        private Map<String, Object> condition;

        ResponseDescriptorSection(final ActionDescriptorSection parent) {
            super("PropertyMappings", false, false);
            setEnabled(true);
        }

        @Override
        protected void parseContent(final Map fields) throws ParsingException {
            // Name is required; a ResolveException from the constructor becomes a
            // ParsingException.
            try {
                final String name = JsonUtils2.getString(fields, "Name", false, true);
                setName(new Name.Compound(name));
            } catch (final ResolveException e1) {
                throw new ParsingException(e1);
            }
            this.condition = JsonUtils2.getMap(fields, "Condition", true);
            super.parseContent(fields);
        }

        @Override
        protected JsonNode createElement(final Map map) throws ParsingException {
            return createMappingSection(map);
        }

        protected PropertyMapping createMappingSection(final Map<String, Object> fields)
            throws ParsingException {
            final PropertyMapping section = new PropertyMapping(this);
            section.parse(fields);
            return section;
        }

        ResponseDescriptorReference buildReference(final ComponentImpl component)
            throws ResolveException {
            // The descriptor is looked up in the component the name resolves to. Every mapping is
            // resolved against that same descriptor, so all mapping targets must be its
            // properties.
            final Name name = getName().resolve(component);
            final ResponseDescriptorImpl descriptor =
                name.getComponent().findResponseDescriptorByName(name.getFirst());
            final List<PropertyMappingImpl> mappings = new ArrayList<PropertyMappingImpl>();
            for (final PropertyMapping section : getItems()) {
                mappings.add(section.createMapping(component, descriptor));
            }
            return new ResponseDescriptorReference(descriptor, this.condition, mappings);
        }

        /**
         * Reports non-empty whatever the number of mappings.
         */
        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public String toString() {
            return "Response Descriptor { " + super.toString() + " }";
        }
    }

    static class ActionDescriptorSection extends
        ElementContainer<ResponseDescriptorSection> {

        private ActionDescriptor.Type descriptorType;

        private Name.Compound request;

        private Map<String, Object> condition;

        ActionDescriptorSection(final ActionRuleSection parent) {
            super("ResponseDescriptors", false, false);
            setEnabled(true);
        }

        @Override
        protected void parseContent(final Map fields) throws ParsingException {
            final String type = JsonUtils2.getString(fields, "Type", false, true);
            // An explicit JSON null passes getValue because the key exists, so getString returns
            // null. This check makes that case a ParsingException too.
            if (type == null) {
                throw new ParsingException();
            }
            // Matching is case-sensitive on the normalized text: "Next" maps to NEXT, while "next"
            // falls to the default and fails.
            switch (type) {
            case "Next":
                this.descriptorType = ActionDescriptor.Type.NEXT;
                break;
            case "Error":
                this.descriptorType = ActionDescriptor.Type.ERROR;
                break;
            case "Cancel":
                this.descriptorType = ActionDescriptor.Type.CANCEL;
                break;
            case "Continue":
                this.descriptorType = ActionDescriptor.Type.CONTINUE;
                break;
            default:
                throw new ParsingException();
            }
            try {
                final String request = JsonUtils2.getString(fields, "Request", false, true);
                this.request = new Name.Compound(request);
            } catch (final ResolveException e1) {
                throw new ParsingException(e1);
            }
            // Optional; without Condition the field stays null.
            this.condition = JsonUtils2.getMap(fields, "Condition", true);
            super.parseContent(fields);
        }

        @Override
        protected JsonNode createElement(final Map map) throws ParsingException {
            return createResponseDescriptorSection(map);
        }

        protected ResponseDescriptorSection createResponseDescriptorSection(
            final Map<String, Object> fields) throws ParsingException {
            final ResponseDescriptorSection section = new ResponseDescriptorSection(this);
            section.parse(fields);
            return section;
        }

        ActionDescriptorImpl buildDescriptor(final ComponentImpl component)
            throws ResolveException {
            // The request names an event type: getMiddle selects the category in the resolved
            // component and getFirst selects the type within it.
            final Name request = this.request.resolve(component);
            final EventImpl.Type eventType =
                request.getComponent().findEventCategoryByName(request.getMiddle())
                    .findByName(request.getFirst());
            final List<ResponseDescriptorReference> responses = new ArrayList<ResponseDescriptorReference>();
            for (final ResponseDescriptorSection subSection : getItems()) {
                responses.add(subSection.buildReference(component));
            }
            // The descriptor is built for the component passed in, not the one the request
            // resolved to. Responses keep their parsed order.
            return new ActionDescriptorImpl(component, eventType, this.condition,
                this.descriptorType, responses);
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public String toString() {
            return "Action Descriptor { " + super.toString() + " }";
        }
    }

    static class ActionRuleSection extends
        ElementContainer<ActionDescriptorSection> {

        /**
         * Null when GoalChain is absent or an empty array, so attachRule tells "no chain" apart by
         * null alone.
         */
        private List<Name<?>> goalChain;

        ActionRuleSection(final InteractionRuleSection parent) {
            super("ActionDescriptors", true, false);
            setEnabled(true);
        }

        @Override
        protected void parseContent(final Map fields) throws ParsingException {
            super.parseContent(fields);
            final List<Object> goalChainList = JsonUtils2.getList(fields, "GoalChain", true);
            if (goalChainList != null) {
                final List<Name<?>> goalChain = new ArrayList<Name<?>>();
                for (int i = 0; i < goalChainList.size(); i++) {
                    // getStringAt returns null for a JSON null entry and throws for any non-string
                    // entry. A null is handed on to Name.Compound.
                    final String name = JsonUtils2.getStringAt(goalChainList, i);
                    try {
                        goalChain.add(new Name.Compound(name));
                    } catch (final ResolveException e) {
                        throw new ParsingException(e);
                    }
                }
                // Example: "GoalChain": [] yields an empty list, which is dropped, so the field
                // stays null just as if the key were missing.
                if (!goalChain.isEmpty()) {
                    this.goalChain = goalChain;
                }
            }
        }

        @Override
        protected Name parseName(final Map fields) throws ParsingException {
            final String name = JsonUtils2.getString(fields, "ActionName", false, true);
            try {
                return new Name.Compound(name);
            } catch (final ResolveException e) {
                throw new ParsingException(e);
            }
        }

        @Override
        protected JsonNode createElement(final Map map) throws ParsingException {
            return createActionDescriptorSection(map);
        }

        protected ActionDescriptorSection createActionDescriptorSection(
            final Map<String, Object> fields) throws ParsingException {
            final ActionDescriptorSection section = new ActionDescriptorSection(this);
            section.parse(fields);
            return section;
        }

        void attachRule(final ComponentImpl component) throws ResolveException {
            // The action is looked up in the component the action name resolves to, then cast to
            // ActionImpl so that attach can be called.
            final Name actionName = getName().resolve(component);
            final ActionImpl action =
                (ActionImpl) actionName.getComponent().findActionByName(actionName.getFirst());
            final List<ActionDescriptorImpl> descriptors = new ArrayList<ActionDescriptorImpl>();
            for (final ActionDescriptorSection section : getItems()) {
                descriptors.add(section.buildDescriptor(component));
            }
            // Stays null when no chain was parsed, so the rule receives null rather than an empty
            // list.
            List<GoalImpl> goalChain = null;
            if (this.goalChain != null) {
                goalChain = new ArrayList<GoalImpl>();
                for (final Name<?> goalName : this.goalChain) {
                    // Each goal name is resolved and looked up by getFirst in its own component.
                    // The list follows the order of the GoalChain array.
                    final Name g = goalName.resolve(component);
                    goalChain.add(g.getComponent().findGoalByName(g.getFirst()));
                }
            }
            // Each call builds a new InteractionRuleImpl, with the formatted action name, and
            // passes it to attach.
            action.attach(new InteractionRuleImpl(component, actionName.format(), descriptors,
                goalChain));
        }

        @Override
        public String toString() {
            return "Interaction Rule { action name = " + getName() + ", " + super.toString() + " }";
        }
    }
}
