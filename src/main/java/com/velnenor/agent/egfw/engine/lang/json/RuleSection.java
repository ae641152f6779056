/*
 * Parses the "Rules" JSON section: each rule has a trigger, a concurrency mode, an optional goal
 * list and optional condition handlers. In STEP_3, buildRules turns them into RuleImpl objects
 * keyed by name. GoalList and GoalEntry adapt NameList to goal lookup: a name is resolved in a
 * scope, then looked up in the component it resolved to. Condition handler names stay as
 * unresolved Compound names until createHandler resolves them. resolveRules accepts only STEP_3
 * and throws for any other step.
 */
package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.Rule.Concurrency;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.GoalImpl;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.impl.Name.Compound;
import com.velnenor.agent.egfw.engine.impl.RuleImpl;
import com.velnenor.agent.egfw.engine.impl.TriggerImpl;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rule section class for Rules section
 */
class RuleSection extends JsonSection {
    static class GoalList<T> extends NameList<T, GoalImpl, GoalEntry<T>> {
        GoalList(T owner) {
            // Duplicates are not allowed, so two different names that resolve to the same GoalImpl
            // raise a ResolveException in resolve.
            super(owner, false);
        }
        
        @Override
        protected GoalEntry<T> createEntry(T owner) {
            return createGoalEntry(owner);
        }
        
        protected GoalEntry<T> createGoalEntry(T owner) {
            return new GoalEntry<>(owner);
        }
    } // RuleSection.GoalList
    
    static class GoalEntry<T> extends NameList.NameEntry<T, GoalImpl> {
        
        GoalEntry(T owner) {
            super(owner);
        }
        
        @Override
        protected GoalImpl resolveValue(ComponentImpl owner, Name<?> name)
            throws ResolveException 
        {
            return findGoal(owner, name);
        }
        
        protected GoalImpl findGoal(ComponentImpl scope, Name<?> name)
                throws ResolveException 
        {
            // The lookup uses the component the name resolved to, not the scope argument, so a
            // qualified goal name reaches into another component.
            return name.getComponent().findGoalByName(name.getFirst());
        }
    } // RuleSection.GoalEntry

    static abstract class RuleEntryBase extends JsonNode {
        
        private final RuleSection section;
        
        RuleEntryBase(RuleSection owner) {
            super(true);
            section = owner;
        }
        
        abstract RuleImpl createRule(ComponentImpl owningComponent) 
            throws ResolveException;
    }
    
    static class RuleEntry extends RuleEntryBase {

        private TriggerSection.StandardEvent trigger;

        private GoalList<RuleEntry> goals;

        private ConditionHandlersSection handlers;

        private Concurrency mConcurrency;

        RuleEntry(RuleSection owner) {
            super(owner);
        }

        @Override
        protected void parseContent(Map<String, Object> rootObject) throws ParsingException {
            TriggerSection.StandardEvent trigger = new TriggerSection.StandardEvent();
            // The trigger comes from the rule object's "Trigger" attribute. It is only matched to
            // a trigger type in createRule.
            trigger.loadFromMap(rootObject, "Trigger");
            this.trigger = trigger;
            
            Concurrency mConcurrency;
            String concurrency = JsonUtils2.getString(rootObject, "Concurrency", true, false);
            if (concurrency != null) {
                // Matching uses String.equals, so it is case-sensitive: "FirstWin" maps to
                // FIRST_WIN, while "firstwin" is rejected.
                switch (concurrency) {
                    case "FirstWin":
                        mConcurrency = Concurrency.FIRST_WIN;
                        break;
                    
                    case "AfterWin":
                        mConcurrency = Concurrency.AFTER_WIN;
                        break;

                    case "AnyNumber":
                        mConcurrency = Concurrency.ANY_NUMBER;
                        break;
                    
                    default:
                        throw new ParsingException(concurrency + " as concurrency invalid; must not be one of \"FirstWin\", \"AfterWin\", \"AnyNumber\"");
                }
            } else {
                // AnyNumber is the default
                mConcurrency = Concurrency.ANY_NUMBER;
            }
            this.mConcurrency = mConcurrency;

            List<Object> goalNames = JsonUtils2.getList(rootObject, "Goals", true);
            // Goals are stored only when the list is present and non-empty. Otherwise goals stays
            // null and createRule sets none.
            if (goalNames != null) {
                GoalList<RuleEntry> goals = new GoalList<>(this);
                goals.load(goalNames);
                if (! goals.isEmpty()) {
                    this.goals = goals;
                }
            }

            ConditionHandlersSection handlers = new ConditionHandlersSection(this);
            // Handlers are read from the same rule object, and the section is kept only when
            // isAvailable reports it present.
            handlers.parseContent(rootObject);
            if (handlers.isAvailable()) {
                this.handlers = handlers;
            }
        }

        @Override
        RuleImpl createRule(ComponentImpl component) 
            throws ResolveException 
        {
            // The trigger type is looked up in the rule's component, so an unknown trigger fails
            // here rather than during parsing.
            TriggerImpl.Type type = trigger.findTriggerType(component);
            
            // Only the first segment of the rule's name is used, and buildRules later keys rules
            // by that name.
            RuleImpl rule = new RuleImpl(component, getName().getFirst(),
                    type, mConcurrency, getDescription());
            
            // goals is null when Goals was missing or empty, so a rule like that gets no goals set.
            if (goals != null) {
                rule.setGoals( goals.resolve(component) );
            }

            if (handlers != null) {
                rule.setConditionHandlers( handlers.createHandlers(component) );
            }

            return rule;
        }
    } // RuleSection.RuleEntry
    
    /**
     * A single condition handler. Type must be "Error" or "Cancel", and the optional "At",
     * "Insert" and "ResumeFrom" names stay unresolved until createHandler.
     */
    static class ConditionHandlerEntry extends JsonNode {
        
        private String mType;

        private Compound insert;
        private Compound resumeFrom;
        private List<Compound> mGoals;

        ConditionHandlerEntry(ConditionHandlersSection ownerSection) {}

        @Override
        protected void parseContent(Map<String, Object> rootObject)
            throws ParsingException 
        {
            String type = JsonUtils2.getString(rootObject, "Type", false, true);
            
            if (type == null) {
                // A missing Type and an unknown Type both fail with a ParsingException that
                // carries no message.
                throw new ParsingException();
            }
            
            switch (type) {
                case "Error":
                case "Cancel":
                    // "Error" and "Cancel" share one path, and the type string is stored as
                    // written.
                    mType = type;
            
                    // "At" => optional: restricted to specific goals
                    List<Object> goalNames = JsonUtils2.getList(rootObject, "At", true);
                    if (goalNames != null) {
                        List<Compound> goals = new ArrayList<>();
                        
                        for (int i = 0; i < goalNames.size(); i++) {
                            String signature = JsonUtils2.getStringAt(goalNames, i);
                            try {
                                // Each "At" name is only checked for syntax here. A malformed one
                                // turns into a ParsingException.
                                goals.add(new Compound(signature));
                            } catch (ResolveException ex) {
                                throw new ParsingException(ex);
                            }
                        }
                        
                        this.mGoals = goals;
                    }
                    
                    String insert = JsonUtils2.getString(rootObject, "Insert", true, true);
                    if (insert != null) {
                        try {
                            this.insert = new Compound(insert);
                        } catch (ResolveException ex) {
                            throw new ParsingException(ex);
                        }
                    }

                    String resumeFrom = JsonUtils2.getString(rootObject, "ResumeFrom", true, true);
                    if (resumeFrom != null) {
                        try {
                            this.resumeFrom = new Compound(resumeFrom);
                        } catch (ResolveException ex) {
                            throw new ParsingException(ex);
                        }
                    }
                    break;

                default:
                    throw new ParsingException();
            }
        }

        GoalImpl resolveGoal(ComponentImpl component, Compound goal) 
            throws ResolveException 
        {
            Name<?> name = goal.resolve(component);
            // Looks the goal up in the component the name resolved to, in the same way as
            // GoalEntry.findGoal.
            return name.getComponent().findGoalByName(name.getFirst());
        }

        @Override
        public String toString() {
            return "Condition Handler { type = " + mType + ", at = " + mGoals + ", insert = " + insert + ", resume from = " + resumeFrom + " }";
        }

        RuleImpl.ConditionHandler createHandler(ComponentImpl owningComponent)
                throws ResolveException {
            Set<GoalImpl> goals;

            // Without "At", or with an empty list, the builder receives null rather than an empty
            // set.
            if (mGoals == null || mGoals.isEmpty()) {
                goals = null;
            } else {
                goals = new HashSet<>();

                for (Compound goal: mGoals) {
                    GoalImpl goalImpl = resolveGoal(owningComponent, goal);
                    // Listing one goal twice, even under two spellings that resolve to it, fails
                    // with a message-less ResolveException.
                    if (goals.contains(goalImpl))
                        throw new ResolveException();
                    goals.add(goalImpl);
                }
            }

            // An absent Insert or ResumeFrom is passed to the builder as null.
            GoalImpl insert = this.insert != null ? resolveGoal(owningComponent, this.insert) : null;
            GoalImpl resumeFrom = this.resumeFrom != null ? resolveGoal(owningComponent, this.resumeFrom) : null;
            RuleImpl.ConditionHandlerBuilder builder = new RuleImpl.ConditionHandlerBuilder();
            return builder.type(mType).at(goals).insert(insert).resumeFrom(resumeFrom).build();
        }
    } // RuleSection.ConditionHandlerEntry
    
    static class ConditionHandlersSection extends ElementContainer<ConditionHandlerEntry> {

        ConditionHandlersSection(RuleEntry rule) {
            super("ConditionHandlers", false, false);
            // The section is enabled explicitly here, and the rule argument is not stored.
            setEnabled(true);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected JsonNode createElement(Map entryObject)
                throws ParsingException {
            return parseHandler((Map<String, Object>) entryObject);
        }
        
        protected ConditionHandlerEntry parseHandler(Map<String, Object> entryObject) throws ParsingException {
            ConditionHandlerEntry data = new ConditionHandlerEntry(this);
            data.parse(entryObject);
            return data;
        }

        /**
         * Create handlers
         * 
         * @param owningComponent component in which goals are resolved
         * @return created condition handlers
         * @throws ResolveException if a handler cannot be resolved
         */
        List<RuleImpl.ConditionHandler> createHandlers(ComponentImpl owningComponent)
                throws ResolveException {
            List<RuleImpl.ConditionHandler> handlers = new ArrayList<>();

            // Handlers are created in the order getItems returns them, and the first failing
            // handler aborts the whole list.
            for (ConditionHandlerEntry handler : getItems()) {
                handlers.add(handler.createHandler(owningComponent));
            }

            return handlers;
        }

        @Override
        public String toString() {
            return "Condition Handlers { " + super.toString() + " }";
        }
    } // RuleSection.ConditionHandlersSection

    RuleSection(ComponentRef source) {
        super(source, "Rules", "rule");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected JsonNode createElement(Map entryObject) throws ParsingException {
        return parseRule((Map<String, Object>) entryObject);
    }
    
    /**
     * Rules are built only in STEP_3. Every other step falls out of the switch and throws a
     * ResolveException with no message.
     */
    public Map<String, RuleImpl> resolveRules(ComponentImpl target, StepKind step) 
        throws ResolveException
    {
        switch (step) {
            case STEP_3:
                return buildRules(target);
                
            default:
                break;
        }
        
        throw new ResolveException();
    }
    
    protected RuleEntryBase parseRule(Map<String, Object> entryObject) throws ParsingException {
        // Every element of the Rules section becomes a RuleEntry.
        RuleEntryBase data = new RuleEntry(this);
        data.parse(entryObject);
        return data;
    }

    /**
     * Build rules
     * 
     * @param target owning component of the rules
     * @return rules by name
     * @throws ResolveException if a rule cannot be resolved or a rule name appears twice
     */
    @SuppressWarnings("unchecked")
    private Map<String, RuleImpl> buildRules(ComponentImpl target)
            throws ResolveException {
        Map<String, RuleImpl> rules = new HashMap<>();
        
        for (RuleEntryBase rule : (Collection<RuleEntryBase>) getElementMap().values()) {
            RuleImpl ruleObj = rule.createRule(target);

            // The check runs on resolved rule names, so two entries whose names share the same
            // first segment collide here even if they were spelled differently.
            if (rules.containsKey(ruleObj.getName())) {
                throw new ResolveException("rule " + ruleObj.getName() + " duplicated in component " + target.getFullName());
            }

            rules.put(ruleObj.getName(), ruleObj);
        }

        return rules;
    }
    
    @Override
    public String toString() {
        return "Rules Section { rules = " + getElementMap() + " }";
    }
}
