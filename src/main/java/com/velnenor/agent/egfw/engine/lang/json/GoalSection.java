/*
 * Parses the entries of the Goals section into one node per mode and, in resolution step 1, turns
 * them into ModeImpl objects keyed by name for a component. Each ModeSection reads its Visibility
 * and Initial fields while parsing and keeps them until buildMode resolves its name against the
 * component. runStep accepts only STEP_1; any other step ends in a ResolveException.
 */
package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.Visibility;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.ModeImpl;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.HashMap;
import java.util.Map;

class GoalSection extends JsonSection<GoalSection.ModeSection, ModeImpl, ComponentImpl> {

    GoalSection(final ComponentRef parent) {
        super(parent, "Goals", "mode");
    }

    /**
     * Builds one ModeImpl per parsed entry. If two entries resolve to modes with the same name,
     * the whole call fails instead of letting the later one overwrite the earlier.
     */
    private Map<String, ModeImpl> createModeMap(final ComponentImpl component)
            throws ResolveException {
        Map<String, ModeImpl> modes = new HashMap<String, ModeImpl>();
        for (final ModeSection section : getElementMap().values()) {
            ModeImpl mode = section.buildMode(component);
            if (modes.containsKey(mode.getName())) {
                throw new ResolveException("mode " + mode.getName() + " duplicated in component "
                        + component.getFullName());
            }
            modes.put(mode.getName(), mode);
        }
        return modes;
    }

    @Override
    protected JsonNode createElement(final Map map) throws ParsingException {
        return createModeSection(map);
    }

    protected ModeSection createModeSection(final Map<String, Object> fields)
            throws ParsingException {
        final ModeSection section = new ModeSection(this);
        section.parse(fields);
        return section;
    }

    public Map<String, ModeImpl> runStep(final ComponentImpl component, final StepKind step)
            throws ResolveException {
        switch (step) {
        case STEP_1:
            return createModeMap(component);
        default:
            throw new ResolveException();
        }
    }

    @Override
    public String toString() {
        return "Mode Section { modes = " + getElementMap() + " }";
    }

    static class ModeSection extends JsonNode {

        /**
         * False when Initial is absent or null; getBoolean rejects any non-boolean value with a
         * ParsingException.
         */
        private boolean initial;

        private Visibility visibility;

        ModeSection(final GoalSection parent) {
            super(true);
        }

        @Override
        protected void parseContent(Map<String, Object> json) throws ParsingException {
            // visibility
            String visibilityStr = JsonUtils2.getString(json, "Visibility", true, true);
            // A missing key and an explicit JSON null both yield null here and fall back to
            // PRIVATE. Any string other than public or private, after normalization, is rejected.
            if (visibilityStr != null) {
                switch (visibilityStr) {
                case "public":
                    this.visibility = Visibility.PUBLIC;
                    break;

                case "private":
                    this.visibility = Visibility.PRIVATE;
                    break;

                default:
                    throw new ParsingException("unknown value for visibility: " + visibilityStr);
                }
            } else {
                this.visibility = Visibility.PRIVATE;
            }
            // initial
            this.initial = JsonUtils2.getBoolean(json, "Initial", true, false);
        }

        ModeImpl buildMode(final ComponentImpl component) throws ResolveException {
            // The owning component passed to ModeImpl comes from the resolved name, not directly
            // from the argument.
            Name name = getName().resolve(component);
            return new ModeImpl(name.getComponent(), name.getFirst(), this.visibility, this.initial);
        }

        @Override
        public String toString() {
            return "Mode { " + super.toString() + " }";
        }
    }
}
