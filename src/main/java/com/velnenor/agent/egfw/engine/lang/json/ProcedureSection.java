/*
 * Parses a JSON list of action or function definitions into ProcedureEntry objects, then turns
 * them into ProcedureImpl objects in two later passes. load creates one entry per enabled element:
 * an ACTION section keeps them in input order, while a FUNCTION section keys them by name text and
 * rejects a repeated name. resolveStep with STEP_3 creates the procedures, and each entry keeps
 * its own. STEP_4 then runs finishEntries, which needs those kept procedures, so STEP_3 must come
 * first. merge joins sections by appending entry lists, and every entry keeps a reference to the
 * section it was parsed in.
 */
package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.impl.ActionImpl;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.impl.ProcedureImpl;
import com.velnenor.agent.egfw.engine.lang.Mergeable;
import com.velnenor.agent.egfw.engine.lang.ParsingException;
import com.velnenor.agent.egfw.engine.util.Transformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Procedure section class that contains actions and functions 
 */
class ProcedureSection implements Mergeable {

    /**
     * A function's single step, holding a simple name and the raw "Parameters" map that
     * finishEntry later copies onto the procedure.
     */
    static class Step extends JsonNode 
    {
        private Map<String, Object> mParameters;

        /**
         * Fixed at -1 and read only by toString.
         */
        private final int number = -1;
        
        Step() {
            super(true);
        }

        @Override
        protected void parseContent(Map<String, Object> rootObject)
            throws ParsingException 
        {
            mParameters = JsonUtils2.getMap(rootObject, "Parameters", true);
        }

        @Override
        protected Name<?> parseName(Map<String, Object> rootObject)
            throws ParsingException 
        {
            // Only a simple name is built here, so the step's name is a single segment, unlike the
            // compound names used for goals and types.
            String signature = JsonUtils2.getString(rootObject, "Name", false, true);

            try {
                return new Name.Simple(signature);
            } catch (ResolveException ex) {
                throw new ParsingException(ex);
            }
        }

        @Override
        public boolean isEmpty() {
            // A step with no parsed name counts as empty, and parseContent then drops it, so
            // finishEntry skips it.
            return getName() == null;
        }

        public ProcedureImpl.Step createStep(ProcedureImpl owningProcedure)
            throws ResolveException
        {
            // The name is resolved in the procedure's own component, so the check below compares
            // against that same component.
            Name<?> name = getName().resolve(owningProcedure.getComponent());
            
            String simpleName = name.getFirst();
            ComponentImpl component = name.getComponent();
            
            // A name that resolves into some other component is rejected, so a function's step can
            // only refer to its own component.
            if (component != owningProcedure.getComponent()) {
                throw new ResolveException("invalid name " + simpleName + " in procedure " + owningProcedure.getFullName());
            }
            
            ProcedureImpl.Step result = new ProcedureImpl.Step(owningProcedure, null);
            
            result.setName(simpleName);
            result.setDescription(getDescription());
            result.setComponent(component);
            result.setParameters(mParameters);

            return result;
        }

        @Override
        public String toString() {
            return "Step { number = " + number + ", " + super.toString() + ", parameters = " + mParameters + " }";
        }
    } // ProcedureSection.Step

    static enum SectionType {
        ACTION, FUNCTION
    }

    /**
     * One action or function definition. Actions carry a priority and an expiration, functions
     * carry an optional step, and both can carry Needs/Achieves goal lists. createProcedure must
     * run before finishEntry.
     */
    static class ProcedureEntry extends JsonNode implements Transformer {

        private Step step;
        private ProcedureImpl procedure;

        private Object mExpiration;

        private int mPriority;

        private RuleSection.GoalList<ProcedureEntry> needs;

        private RuleSection.GoalList<ProcedureEntry> achieves;
        
        private final ProcedureSection section;

        ProcedureEntry(ProcedureSection owner) {
            super(true);
            section = owner;
        }

        private RuleSection.GoalList<ProcedureEntry> parseNames(Map<String, Object> rootObject, String attribute) 
            throws ParsingException 
        {
            // The GoalList disallows duplicates, so two names here that resolve to the same goal
            // make resolve throw later.
            RuleSection.GoalList<ProcedureEntry> names = new RuleSection.GoalList<ProcedureEntry>(this);
            List<Object> nameObjects = JsonUtils2.getList(rootObject, attribute, true);
            
            if (nameObjects != null) {
                names.load(nameObjects);
                // A missing attribute and an empty list both give null, which lets createProcedure
                // skip setNeeds/setAchieves entirely.
                return names.isEmpty() ? null : names;
            }
            
            return null;
        }
        
        @Override
        protected void parseContent(Map<String, Object> rootObject)
            throws ParsingException 
        {
            // Priority and Expiration are read only for non-function sections, so a function entry
            // keeps priority 0 and a null expiration.
            if (section.type != SectionType.FUNCTION) {
                // A missing Priority falls back to 0.
                int priority = JsonUtils2.getInt(rootObject, "Priority", false, Integer.valueOf(0));

                // value range: 0 .. 100
                if (priority < 0 || 100 < priority) {
                    // Both bounds are inclusive: 0 and 100 are accepted, -1 and 101 are rejected.
                    throw new ParsingException("Priority " + priority + " invalid; Priority must be in the range of [ 0 .. 100 ]");
                }

                mPriority = priority;

                mExpiration = JsonUtils2.getMap(rootObject, "Expiration", true);
            } else {
                // functions may have one step at most
                Step step = new Step();
                // The step is parsed from the same JSON object as the entry itself, so its "Name"
                // is the function's own Name and its "Parameters" sit beside it.
                step.parse(rootObject);
                
                if (! step.isEmpty()) {
                    this.step = step;
                }
            }

            needs = parseNames(rootObject, "Needs");
            achieves = parseNames(rootObject, "Achieves");
        }
        
        /**
         * procedure is set only by createProcedure, so this depends on STEP_3 having run for this
         * entry.
         */
        void finishEntry() throws ResolveException {
            if (step != null) {
                ProcedureImpl.Step stepObj = step.createStep(procedure);
                procedure.setParameters(stepObj.getParameters());
            }
        }

        public ComponentRef getSource(ProcedureEntry adaptee) {
            // Reads the source of the given entry's section, not of this entry's section, so
            // entries moved in by merge still report where they came from.
            return adaptee.section.source;
        }

        @Override
        public Object apply(Object adaptee) {
            return getSource((ProcedureEntry) adaptee);
        }

        ProcedureImpl createProcedure(ComponentImpl owningComponent)
            throws ResolveException 
        {
            Name<?> name = getName().resolve(owningComponent);
            
            ProcedureImpl procedure;

            // section is the section this entry was parsed in, so after a merge each entry still
            // uses its own section's type.
            switch (section.type) {
                case ACTION:
                    procedure = new ActionImpl(owningComponent,
                            name.getFirst(), mPriority, mExpiration, getDescription());
                    break;

                case FUNCTION:
                    // Functions get the section type's name, "FUNCTION", as their kind string, and
                    // no priority or expiration.
                    procedure = new ProcedureImpl(owningComponent, section.type.name(), 
                            name.getFirst(), getDescription());
                    break;

                default:
                    throw new ResolveException("invalid section type " + section.type);
            }
            
            if (needs != null) {
                procedure.setNeeds( needs.resolve(owningComponent) );
            }
            
            if (achieves != null) {
                procedure.setAchieves( achieves.resolve(owningComponent) );
            }
            
            // Kept so that finishEntry in STEP_4 can attach step parameters to the same object.
            this.procedure = procedure; // for later steps

            return procedure;
        }
    } // ProcedureSection.ProcedureEntry

    /**
     * procedure entries
     */
    private List<ProcedureEntry> entries;

    /**
     * owning component
     */
    private final ComponentRef source;
    
    private SectionType type;

    ProcedureSection(ComponentRef source, SectionType type) {
        this.source = source;
        this.type = type;
    }
    
    /**
     * With a null argument this section is returned. If this section has entries, the argument's
     * entries are appended into this section's own list. If only the argument has entries, the
     * argument itself is returned. If neither has any, the result is null, so callers must handle
     * null.
     */
    public ProcedureSection merge(ProcedureSection section) {
        ProcedureSection result = this;
        
        if (section == null) {
            return result;
        } else if (! isEmpty()) {
            if (! section.isEmpty()) {
                entries.addAll(section.entries);
            } 
            
            // else nothing to do, this is the result
            
        } else if (! section.isEmpty()) {
            // this is empty, return non-empty section
            result = section;
        } else {
            // both sections are empty
            result = null;
        }

        return result;
    }
    
    /**
     * @param sectionEntries entries of the section
     * @throws ParsingException if an entry is invalid or a function appears twice
     */
    void load(List<Object> sectionEntries) 
        throws ParsingException 
    {
        List<ProcedureEntry> entriesData = new ArrayList<>();
        // Keyed by the unresolved name text, so duplicates are found only when two functions are
        // written identically.
        Map<String, ProcedureEntry> functions = new HashMap<>();
        
        for (int i = 0; i < sectionEntries.size(); ++i) {
            Map<String, Object> entryObject = JsonUtils2.getMapAt(sectionEntries, i);
            
            ProcedureEntry data = new ProcedureEntry(this);
            data.parse(entryObject);

            if (data.isEnabled()) {
                switch (type) {
                    case ACTION:
                        entriesData.add(data);
                        break;

                    case FUNCTION:
                        String signature = data.getName().getText();
                        
                        if (functions.containsKey(signature)) {
                            // A repeated function name aborts the whole load, and no entries are
                            // stored for this section.
                            throw new ParsingException(type + " " + signature + " duplicated in " + source.getName());
                        }
                        
                        functions.put(signature, data);
                        break;
                }
            }
        }
        
        // Actions keep input order, while functions come out in HashMap iteration order, which
        // need not match the input.
        if (type == SectionType.ACTION)
            entries = entriesData;
        else
            entries = new ArrayList<>(functions.values());
    }
    
    /**
     * STEP_3 returns the created procedures. STEP_4 only finishes the entries and returns null.
     * Any other step throws.
     */
    public List<ProcedureImpl> resolveStep(ComponentImpl component, StepKind step)
        throws ResolveException 
    {
        switch (step) {
            case STEP_3:
                return createProcedures(component);
                
            case STEP_4:
                finishEntries();
                break;
            
            default:
                throw new ResolveException("unhandlable step: " + step);
        }
        
        return null;
    }

    void finishEntries() 
        throws ResolveException 
    {
        // Each entry's finishEntry uses the procedure stored by the preceding createProcedures
        // call.
        for (int i = 0; i < entries.size(); i++) { 
            entries.get(i).finishEntry();
        }
    }

    /**
     * Creates a procedure for each entry
     * 
     * @param target owning component of the procedures
     * @return created procedures
     * @throws ResolveException if an entry cannot be resolved
     */
    List<ProcedureImpl> createProcedures(ComponentImpl target) 
        throws ResolveException 
    {
        List<ProcedureImpl> procedures = new ArrayList<>();

        for (ProcedureEntry entry : entries) {
            // Each call overwrites the procedure the entry keeps, so only the most recent STEP_3
            // result is finished in STEP_4.
            procedures.add(entry.createProcedure(target));
        }

        return procedures;
    }

    /**
     * Test if there are any procedure entries
     * 
     * @return boolean value
     */
    boolean isEmpty() {
        return entries == null || entries.isEmpty();
    }
    
    @Override
    public Object combine(Object other) {
        return merge((ProcedureSection) other);
    }
    
    @Override
    public String toString() {
        return "Procedure Section { type = " + type + ", entries = " + entries + " }";
    }
}
