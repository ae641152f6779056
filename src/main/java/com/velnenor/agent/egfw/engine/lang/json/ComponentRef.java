/*
 * Holds one component section read from a JSON map and turns it into a ComponentImpl over five
 * ordered steps. parse fills the optional section objects and keeps only the non-empty ones.
 * mergeWith folds another partial reference with the same name into this one. resolveStep then
 * sends each StepKind to a private method. Step 1 creates the component and stores it in a field
 * that steps 2 to 5 read back, and each step touches only the sections that are not null.
 */
package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.Version;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.EventImpl;
import com.velnenor.agent.egfw.engine.impl.GoalImpl;
import com.velnenor.agent.egfw.engine.impl.ModeImpl;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.impl.ProcedureImpl;
import com.velnenor.agent.egfw.engine.impl.Utilities;
import com.velnenor.agent.egfw.engine.impl.VersionImpl;
import com.velnenor.agent.egfw.engine.lang.LanguageResolver;
import com.velnenor.agent.egfw.engine.lang.Mergeable;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON representation of a component section. The component is resolved into a
 * {@link ComponentImpl} from this component reference, step by step.
 */
class ComponentRef implements Mergeable, LanguageResolver.LoadedComponent {
    private Name<?> mName;
    private String mDescription;
    /**
     * Holds the whole JSON map of the section, not just one key, and is handed unchanged to the
     * ComponentImpl constructor.
     */
    private Map<String, Object> mConfig;
    private String mType;

    private boolean mVirtual;
    private Version mLangVersion;
    private JsonComponentLoader parser;
    private String mPath;
    /**
     * Read from the "Enabled" key; when false, parse returns before any other field is set.
     */
    private boolean enabled;

    /**
     * modes and modeRefs both come from the "Modes" key; parse sets at most one of them, while
     * mergeWith may fill either from another part.
     */
    private GoalSection modes;
    private RuleSection rules;
    private ProcedureSection actions;
    private ProcedureSection functions;
    private GoalSection2 goals;
    private EventSection eventCategories;
    private TriggerSection triggers;
    private InteractionRuleSection interactionRules;
    private ResponseDescriptorSection responseDescriptors;
    private ModeRefList<ComponentRef> modeRefs;

    /**
     * Set by createComponent in step 1; every later step reads it instead of creating anything
     * new.
     */
    private ComponentImpl component;
    /**
     * Raw version text; createComponent turns it into a VersionImpl, and null stays null.
     */
    private String version;

    ComponentRef(JsonComponentLoader parser, Version langVersion, String path) {
        this.parser = parser;
        this.mLangVersion = langVersion;
        this.mPath = path;
    }

    /**
     * Step 1: builds the bare component, then its modes and trigger types, which the later steps
     * can depend on.
     */
    private ComponentImpl createComponent() throws ResolveException {
        VersionImpl version = this.version == null ? null : new VersionImpl(this.version);
        ComponentImpl component =
                new ComponentImpl(parser, mName.getText(), mType,
                                  mVirtual,
                                  mLangVersion, version, mDescription, mConfig);
        // Stored before the sections are resolved so the later step methods, which get no
        // component argument, can reach it.
        this.component = component;
        if (modes != null) {
            ModeImpl initialMode = null;
            // Only one mode may be initial: for modes A (initial), B and C (initial), the scan
            // throws and names both A and C; if none is initial, null is set as the initial mode.
            Map<String, ModeImpl> modeMap = modes.runStep(component, StepKind.STEP_1);
            for (ModeImpl mode : modeMap.values()) {
                if (mode.isInitial()) {
                    if (initialMode != null) {
                        throw new ResolveException("initial mode defined twice: "
                         + initialMode.getFullName() + ", " + mode.getFullName());
                    }
                    initialMode = mode;
                }
            }
            component.appendModes(modeMap.values());
            component.setInitialMode(initialMode);
        }
        if (triggers != null) {
            component.appendTriggerTypes(
                    triggers.resolveTriggerTypes(component, StepKind.STEP_1).values());
        }
        return component;
    }

    /**
     * Step 2: JsonResolver runs this only after step 1 has created every registered component, so
     * mode references can point at modes of other components.
     */
    private ComponentImpl resolveGoalsAndEvents() throws ResolveException {
        ComponentImpl component = this.component;
        if (modeRefs != null) {
            component.setAvailableModes(modeRefs.resolve(component));
        }
        // build events & goals
        if (goals != null) {
            // This local map shadows the goals field only inside this block.
            Map<String, GoalImpl> goals = this.goals.resolve3(component, StepKind.STEP_2);
            component.appendGoals(goals.values());
        }
        if (eventCategories != null) {
            Map<String, EventImpl.Category> categories =
                    eventCategories.resolve2(component, StepKind.STEP_2);
            component.appendEventCategories(categories.values());
        }
        return component;
    }

    /**
     * Step 3: rules, actions and functions are resolved after goals and events exist on the
     * component.
     */
    private ComponentImpl resolveRulesActionsFunctions() throws ResolveException {
        ComponentImpl component = this.component;
        if (rules != null) {
            component.appendRules(this.rules.resolveRules(component, StepKind.STEP_3).values());
        }
        if (actions != null) {
            List<ProcedureImpl> actions = this.actions.resolveStep(component, StepKind.STEP_3);
            component.appendActions(actions);
        }
        if (functions != null) {
            List<ProcedureImpl> functions = this.functions.resolveStep(component, StepKind.STEP_3);
            // Functions are keyed by name, so with two functions named "f" only the one put last
            // stays and is appended.
            Map<String, ProcedureImpl> functionMap = new HashMap<String, ProcedureImpl>();
            for (ProcedureImpl function : functions) {
                functionMap.put(function.getName(), function);
            }
            component.appendFunctions(functionMap.values());
        }
        return component;
    }

    /**
     * Step 4 calls resolveStep again on the action and function sections; the lists it returns are
     * discarded here.
     */
    private ComponentImpl resolveResponseDescriptors() throws ResolveException {
        ComponentImpl component = this.component;
        if (actions != null) {
            actions.resolveStep(component, StepKind.STEP_4);
        }
        if (functions != null) {
            functions.resolveStep(component, StepKind.STEP_4);
        }
        if (responseDescriptors != null) {
            component.appendResponseDescriptors(
                    this.responseDescriptors.getDescriptors(component, StepKind.STEP_4).values());
        }
        return component;
    }

    /**
     * Step 5, the last step: interaction rules are resolved after everything else has been added
     * to the component.
     */
    private ComponentImpl resolveInteractionRules() throws ResolveException {
        ComponentImpl component = this.component;
        if (interactionRules != null) {
            interactionRules.runStep(component, StepKind.STEP_5);
        }
        return component;
    }

    /**
     * When the left side is null, the right side is returned as it is, and it may itself be null;
     * otherwise the left side combines the right.
     */
    static <T> T mergeOrKeep(Mergeable<T> m, T right) throws ParsingException {
        if (m != null) {
            return m.combine(right);
        }
        return right;
    }

    /**
     * Fills this reference from one JSON component map; a disabled section leaves every field
     * except enabled at its initial value.
     */
    void parse(Map<String, Object> map) throws ParsingException {
        enabled = JsonUtils2.getBoolean(map, "Enabled", true, true);
        if (!enabled) {
            return;
        }

        try {
            // Name is mandatory here; a ResolveException from building the name is rethrown as a
            // ParsingException.
            mName = new Name.Simple(JsonUtils2.getString(map, "Name", false, true));
        }
        catch (ResolveException e) {
            throw new ParsingException(e);
        }
        mDescription = JsonUtils2.getString(map, "Description", true, true);
        version = JsonUtils2.getString(map, "Version", true, true);
        mType = JsonUtils2.getString(map, "Type", true, true);
        mConfig = map;
        // Virtual is read from the map and is false when the key is absent, as the last argument
        // gives.
        mVirtual = JsonUtils2.getBoolean(map, "Virtual", true, false);

        // "Modes" is first parsed as mode definitions; if that fails or yields nothing,
        // it is parsed as a list of mode references.
        try {
            List<Object> modesObj = JsonUtils2.getList(map, "Modes", true);
            if (modesObj != null) {
                GoalSection modes = new GoalSection(this);
                modes.parseElements(modesObj);
                if (!modes.isEmpty()) {
                    this.modes = modes;
                }
            }
        }
        catch (ParsingException e) {
            //ignore.
        }
        // Also reached when "Modes" parsed as definitions but gave an empty section; a reference
        // list that is empty too leaves both fields null.
        if (modes == null) {
            List<Object> modeRefsObj = JsonUtils2.getList(map, "Modes", true);
            if (modeRefsObj != null) {
                ModeRefList<ComponentRef> modeRefs = new ModeRefList<ComponentRef>(this);
                modeRefs.load(modeRefsObj);

                if (!modeRefs.isEmpty()) {
                    this.modeRefs = modeRefs;
                }
            }
        }

        // Each section below follows one pattern: read the list, parse it into a new section, and
        // keep it only if it is not empty.
        List<Object> rulesObj = JsonUtils2.getList(map, "Rules", true);
        if (rulesObj != null) {
            RuleSection rules = new RuleSection(this);
            rules.parseElements(rulesObj);
            if (!rules.isEmpty()) {
                this.rules = rules;
            }
        }
        List<Object> goalsObj = JsonUtils2.getList(map, "Goals", true);
        if (goalsObj != null) {
            GoalSection2 goals = new GoalSection2(this);
            goals.parseElements(goalsObj);
            if (!goals.isEmpty()) {
                this.goals = goals;
            }
        }
        List<Object> triggersObj = JsonUtils2.getList(map, "Triggers", true);
        if (triggersObj != null) {
            TriggerSection triggers = new TriggerSection(this);
            triggers.parseElements(triggersObj);
            if (!triggers.isEmpty()) {
                this.triggers = triggers;
            }
        }
        List<Object> interactionRulesObj = JsonUtils2.getList(map, "InteractionRules", true);
        if (interactionRulesObj != null) {
            InteractionRuleSection interactionRules = new InteractionRuleSection(this);
            interactionRules.parseElements(interactionRulesObj);
            if (!interactionRules.isEmpty()) {
                this.interactionRules = interactionRules;
            }
        }
        List<Object> descriptorsObj = JsonUtils2.getList(map, "ResponseDescriptors", true);
        if (descriptorsObj != null) {
            ResponseDescriptorSection responseDescriptors =
                                           new ResponseDescriptorSection(this);
            responseDescriptors.parseElements(descriptorsObj);
            if (!responseDescriptors.isEmpty()) {
                this.responseDescriptors = responseDescriptors;
            }
        }
        List<Object> actionsObj = JsonUtils2.getList(map, "Actions", true);
        if (actionsObj != null) {
            ProcedureSection actions =
                    new ProcedureSection(this, ProcedureSection.SectionType.ACTION);
            actions.load(actionsObj);
            if (!actions.isEmpty()) {
                this.actions = actions;
            }
        }
        // Events and Functions are read only when Type is absent or "Module"; for any other type
        // both keys are ignored, and if Type is absent, a non-empty Events or Functions section
        // sets it to "Module".
        if (mType == null || mType.equals("Module")) {
            List<Object> eventsObj = JsonUtils2.getList(map, "Events", true);
            if (eventsObj != null) {
                EventSection events = new EventSection(this);
                events.parseElements(eventsObj);
                if (!events.isEmpty()) {
                    this.eventCategories = events;
                    if (mType == null) {
                        mType = "Module";
                    }
                }
            }
            List<Object> functionsObj = JsonUtils2.getList(map, "Functions", true);
            if (functionsObj != null) {
                ProcedureSection functions =
                        new ProcedureSection(this, ProcedureSection.SectionType.FUNCTION);
                functions.load(functionsObj);
                if (!functions.isEmpty()) {
                    this.functions = functions;
                    if (mType == null) {
                        mType = "Module";
                    }
                }
            }
        }
    }

    /**
     * Name-list entry whose resolved value is a mode of the component that the name refers to.
     */
    static class ModeRef<T> extends NameList.NameEntry {
        ModeRef(Object value) {
            super(value);
        }
        
        protected ModeImpl resolveMode(ComponentImpl context, Name<?> name)
                throws ResolveException {
            String modeName = name.getFirst();
            // The mode is looked up in the component carried by the name, not in the context
            // component passed in.
            ModeImpl mode = name.getComponent().findModeByName(modeName);
            return mode;
        }
        
        @Override
        protected Object resolveValue(ComponentImpl context, Name name)
                throws ResolveException {
            return resolveMode(context, name);
        }
    }

    /**
     * Name list whose entries are ModeRef objects; createEntry casts each raw value to T and
     * passes it to newEntry.
     */
    static class ModeRefList<T> extends NameList {
        ModeRefList(T value) {
            super(value, true);
        }

        protected ModeRef<T> newEntry(T value) {
            return new ModeRef<T>(value);
        }
        
        @Override
        @SuppressWarnings("unchecked")
        protected NameList.NameEntry createEntry(Object value) {
            // Unchecked cast: the raw JSON value is taken to be of type T without a check.
            return newEntry((T) value);
        }
    }

    /**
     * Resolves this component reference into a ComponentImpl, but only the unresolved parts
     * for the given step is resolved.
     * @param arg The argument is not used.
     * @param step The step for which resolve operation makes progress.
     * @return The EGFW component created or extended during this step operation.
     * @throws ResolveException If the operation failed.
     */
    public ComponentImpl resolveStep(Void arg, StepKind step) {
        // Any throwable, including a checked ResolveException, is rethrown through sneakyThrow, so
        // callers see it although this method declares none.
        try {
            switch (step) {
            case STEP_1:
                return createComponent();
            case STEP_2:
                return resolveGoalsAndEvents();
            case STEP_3:
                return resolveRulesActionsFunctions();
            case STEP_4:
                return resolveResponseDescriptors();
            case STEP_5:
                return resolveInteractionRules();
            // Every StepKind shown above has a branch; only a constant without one reaches this
            // throw.
            default:
                throw new ResolveException("unhandlable step: " + step);
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Tries to merges the content of another partial component reference. After this
     * operation, this reference represents a reference to a merged component.
     * @param another The right value of the merge operation, or null.
     * @return The result of the merge operation, normally this object.
     * @throws ParsingException If this merge operation failed due to difference
     *                          between two references.
     */
    public ComponentRef mergeWith(ComponentRef another) throws ParsingException {
        // Merging with null leaves this reference unchanged.
        if (another == null) {
            return this;
        }

        try {
            // An IllegalArgumentException from findSingleNotNull is reported as a conflict between
            // the two values, named in the message together with the component name.
            mType = Utilities.findSingleNotNull(mType, another.mType);
        }
        catch (IllegalArgumentException e) {
            throw new ParsingException("there are differences among component type of "
                    + "partial files component " + mName.getText() + "; "
                    + mType + ", " + another.mType);
        }
        try {
            version = Utilities.findSingleNotNull(version, another.version);
        }
        catch (IllegalArgumentException e) {
            throw new ParsingException("there are differences among component versions of "
                    + "partial files component " + mName.getText() + "; "
                    + version + ", " + another.version);
        }
        try {
            mLangVersion = Utilities.findSingleNotNull(mLangVersion, another.mLangVersion);
        }
        catch (IllegalArgumentException e) {
            throw new ParsingException("there are differences among language versions of "
                    + "partial files component " + mName.getText() + "; "
                    + mLangVersion + ", " + another.mLangVersion);
        }
        // The first non-null description wins, without a conflict check; config, path, the virtual
        // flag and enabled are always kept from this reference.
        if (mDescription == null) {
            mDescription = another.mDescription;
        }

        // Each section is combined with the matching section of the other part; where this side
        // has none, the other part's section is taken as it is.
        modes = mergeOrKeep(modes, another.modes);
        modeRefs = mergeOrKeep(modeRefs, another.modeRefs);
        rules = mergeOrKeep(rules, another.rules);
        goals = mergeOrKeep(goals, another.goals);
        interactionRules = mergeOrKeep(interactionRules, another.interactionRules);
        responseDescriptors = mergeOrKeep(responseDescriptors, another.responseDescriptors);
        triggers = mergeOrKeep(triggers, another.triggers);
        eventCategories = mergeOrKeep(eventCategories, another.eventCategories);
        actions = mergeOrKeep(actions, another.actions);
        functions = mergeOrKeep(functions, another.functions);

        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object combine(Object another) throws ParsingException {
        // Casts to ComponentRef, so combining with any other type throws a ClassCastException.
        return mergeWith((ComponentRef) another);
    }

    /**
     * Returns the name of the component this resolver is for.
     * @return the name of the component this resolver is for.
     */
    @Override
    public String getName() {
        // Reads mName, which parse sets only for an enabled section.
        return mName.getText();
    }

    /**
     * Returns the path of the component this resolver is for, or null.
     * @return the path of the component this resolver is for, or null.
     */
    String getPath() {
        return mPath;
    }

    /**
     * Returns whether this component is enabled for usage.
     * @return whether this component is enabled for usage.
     */
    boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        // Prints name, versions, path and the enabled flag only, not the parsed sections.
        return "Component Section { "
                + "name = " + mName
                + ", version = " + version
                + ", language version = " + mLangVersion
                + ", path = " + mPath
                + ", enabled ? " + enabled + " }";
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast has no effect at run time and the original throwable is thrown
        // unchanged; the RuntimeException return type only lets callers write throw
        // sneakyThrow(t).
        throw (T) thrown;
    }
}
