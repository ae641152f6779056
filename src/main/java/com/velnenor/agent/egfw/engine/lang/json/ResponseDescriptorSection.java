/*
 * Turns the "ResponseDescriptors" part of a component's JSON into response descriptors, in two
 * phases over a tree of nested sections. In parsing, each descriptor (ResponsesSection) reads its
 * properties and holds response entries (CommandGroupsSection, with a locale), which hold command
 * groups (CommandsSection, with a weight), which hold commands (CommandSection) whose arguments
 * (CommandArgumentSection) target properties. At each level parseContent reads that level's own
 * keys and then calls the container's parseContent, which builds children through createElement.
 * Resolution happens later, when getDescriptors is called with STEP_4: the same tree is walked
 * top-down with the component to build the implementation objects. The commands of a group are
 * laid out by a Sequencer using each command's timing, and CommandBlock.fix turns the result into
 * executable steps and nested blocks.
 */
package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.BarrierPoint;
import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.ExecutionOrder;
import com.velnenor.agent.egfw.engine.Expression;
import com.velnenor.agent.egfw.engine.Procedure;
import com.velnenor.agent.egfw.engine.impl.BuiltinFunctions;
import com.velnenor.agent.egfw.engine.impl.CommandArgumentImpl;
import com.velnenor.agent.egfw.engine.impl.CommandGroupImpl;
import com.velnenor.agent.egfw.engine.impl.CommandImpl;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.FunctionExecutor;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.impl.ProcedureImpl;
import com.velnenor.agent.egfw.engine.impl.PropertyImpl;
import com.velnenor.agent.egfw.engine.impl.ResponseDescriptorImpl;
import com.velnenor.agent.egfw.engine.impl.ResponseImpl;
import com.velnenor.agent.egfw.engine.lang.ParsingException;
import com.velnenor.agent.egfw.engine.lang.Sequencer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Response Descriptor Section of the JSON format.
 *
 * The class responsible for building a {@link ResponseDescriptorImpl
 * ResponseDescriptor} from the content of a component JSON file.
 *
 */
public class ResponseDescriptorSection extends JsonSection<ResponseDescriptorSection.ResponsesSection, ResponseDescriptorImpl, ComponentImpl> {

    ResponseDescriptorSection(ComponentRef section) {
        super(section, "ResponseDescriptors", "response descriptor");
    }

    /**
     * Create and resolve the map containing the response descriptors.
     *
     * @param component the component that the Response map will be retrieved from.
     *
     * @return A map containing the resolved response descriptors, keyed by name.
     *
     * @throws com.velnenor.agent.egfw.ResolveException If the resolve fails.
     *
     */
    private Map<String, ResponseDescriptorImpl> resolveDescriptors(ComponentImpl component) throws ResolveException {
        // Keyed by descriptor name so that a repeated name can be detected while the descriptors
        // are built.
        Map<String, ResponseDescriptorImpl> descrs = new HashMap<>();

        for (ResponsesSection item : getElementMap().values()) {
            // Each descriptor is fully built, including its responses and properties, before its
            // name is checked for duplicates.
            ResponseDescriptorImpl descr = item.buildDescriptor(component);

            // ensure that two descriptors with the same name are not contained within the same component.
            if (descrs.containsKey(descr.getName())) {
                throw new ResolveException("response descriptor " + descr.getName() + " duplicated in component " + component.getFullName());
            }

            descrs.put(descr.getName(), descr);
        }

        return descrs;
    }

    @Override
    protected JsonNode createElement(Map data) throws ParsingException {
        // Every element of this section is parsed as one response descriptor.
        return createResponses(data);
    }

    /**
     * Create an instance of {@code ResponsesSection}.
     *
     * @param data string-to-data mapping
     * @return the ResponsesSection which has just been created
     * @throws ParsingException if error occurs during parsing
     */
    protected ResponsesSection createResponses(Map<String, Object> data) throws ParsingException {
        // The new section is parsed right away, so a malformed entry fails during parsing, not
        // later during resolution.
        ResponsesSection section = new ResponsesSection(this);
        section.parse(data);
        return section;
    }

    public Map<String, ResponseDescriptorImpl> getDescriptors(ComponentImpl component, StepKind kind) throws ResolveException {
        // Descriptors can only be resolved in STEP_4; asking at any other step throws a
        // ResolveException with no message.
        switch (kind) {
            case STEP_4:
                return resolveDescriptors(component);
            default:
                throw new ResolveException();
        }
    }

    @Override
    public String toString() {
        return "Response Descriptor Section { " + getElementMap() + " }";
    }

    static class CommandArgumentSection extends JsonNode {
        /**
         * Kept unresolved until toCommandArgument, because resolving it needs the component.
         */
        private Name<?> target;
        private Object mValue;

        CommandArgumentSection(CommandSection section) {
            // The parent command section is not kept; the argument only needs its own target and
            // value.
            super(false);
        }

        @Override
        protected void parseContent(Map data) throws ParsingException {
            // "Target" is required here: a missing value throws ParsingException, and a malformed
            // name is rethrown as a ParsingException too.
            String target = JsonUtils2.getString(data, "Target", false, true);
            if (target == null) {
                throw new ParsingException();
            }
            try {
                this.target = new Name.Simple(target);
            } catch (ResolveException e) {
                throw new ParsingException(e);
            }

            // The raw JSON value is stored unchanged and only wrapped into a CommandArgumentImpl
            // at resolve time.
            this.mValue = JsonUtils2.getValue(data, "Value", true);
        }

        CommandArgumentImpl toCommandArgument(ComponentImpl component) throws ResolveException {
            // The target is resolved against the component, and only its first segment becomes the
            // name of the new PropertyImpl.
            Name<?> target = this.target.resolve(component);
            PropertyImpl property = new PropertyImpl(component, null, target.getFirst(), null);
            return new CommandArgumentImpl(component, property, this.mValue);
        }

        @Override
        public String toString() {
            return "Command Argument { " + super.toString() + ", target = "
                    + target + ", value = " + mValue + " }";
        }
    }

    /**
     * Minimal Expression that only carries text; it is used to record each argument's value
     * expression under its target's name.
     */
    static class ExpressionText implements Expression {
        private final String mText;

        ExpressionText(String text) {
            mText = text;
        }

        @Override
        public String getText() {
            return mText;
        }
    }

    /**
     * A leaf of a command block; CommandBlock.fix sets only its command, so description,
     * parameters, procedure and procedure step stay null unless set elsewhere.
     */
    public static class CommandStep implements Command.Step, ESerializable {
        private static final long serialVersionUID = 1703042693461776121L;

        private CommandImpl mCommand;
        private String mDescription;
        private Map<String, Object> mParameters;
        private ProcedureImpl mProc;
        private ProcedureImpl.Step mProcedureStep;

        CommandStep() {
        }

        @Override
        public CommandImpl getCommand() {
            return mCommand;
        }

        String getDescription() {
            return mDescription;
        }

        Map<String, Object> getParameters() {
            return mParameters;
        }

        @Override
        public ProcedureImpl getProcedure() {
            return mProc;
        }

        public ProcedureImpl.Step getProcedureStep() {
            return mProcedureStep;
        }

        void setCommand(CommandImpl command) {
            mCommand = command;
        }

        void setDescription(String description) {
            mDescription = description;
        }

        void setParameters(Map<String, Object> params) {
            mParameters = params;
        }

        void setProcedure(ProcedureImpl proc) {
            mProc = proc;
        }

        void setProcedureStep(ProcedureImpl.Step step) {
            mProcedureStep = step;
        }
    }

    static class CommandSection extends ElementContainer<CommandArgumentSection> {
        /**
         * Chosen from the JSON "Type" string; parseContent rejects any type it does not list.
         */
        private Command.Type mType;
        /**
         * Read from "Timing" and later passed to the Sequencer to place this command relative to
         * the previous ones.
         */
        private Command.Timing timing;

        CommandSection(CommandsSection section) {
            super("Arguments", false, false);
            // Command sections are always enabled; there is no per-command switch here.
            setEnabled(true);
        }

        @Override
        protected void parseContent(Map data) throws ParsingException {
            // "Type" is required, and only the seven strings in the switch below are accepted; any
            // other value leaves builtinFunction null and fails.
            String type = JsonUtils2.getString(data, "Type", false, true);
            if (type == null) throw new ParsingException();
            Command.Type builtinFunction = null;
            Name<?> commandName = null;
            switch (type) {
                // A Print command takes its name as a plain Name.None, so the text is used as
                // given rather than as a compound name.
                case "Print":
                    builtinFunction = Command.Type.PRINT;
                    String name = JsonUtils2.getString(data, "Name", false, true);
                    commandName = new Name.None(name);
                    break;
                case "Function":
                    builtinFunction = Command.Type.FUNCTION;
                    break;
                case "Wait":
                    builtinFunction = Command.Type.WAIT;
                    // Wait and Configure commands get a fixed Name.None, so they need no "Name"
                    // key in the JSON.
                    commandName = new Name.None("XXXX");
                    break;
                case "ChangeMode":
                    builtinFunction = Command.Type.CHANGE_MODE;
                    break;
                case "Emission":
                    builtinFunction = Command.Type.EMISSION;
                    break;
                case "Configure":
                    builtinFunction = Command.Type.CONFIGURE;
                    commandName = new Name.None("XXXX");
                    break;
                case "AchieveProperty":
                    builtinFunction = Command.Type.ACHIEVE_PROPERTY;
                    break;
            }

            if (builtinFunction == null) {
                throw new ParsingException();
            }
            this.mType = builtinFunction;

            // The other types (Function, ChangeMode, Emission, AchieveProperty) read "Name" as a
            // compound name; a malformed name becomes a ParsingException.
            if (commandName == null) {
                try {
                    String commandNameStr = JsonUtils2.getString(data, "Name", false, true);
                    commandName = new Name.Compound(commandNameStr);
                } catch (ResolveException e) {
                    throw new ParsingException(e);
                }
            }
            setName(commandName);

            // Only "After" and "Same" are accepted; for example "Timing": "Same" gives SAME, an
            // absent key gives AFTER, and "Before" throws.
            String timing = JsonUtils2.getString(data, "Timing", true, true);
            if (timing != null) {
                switch (timing) {
                    case "After":
                        this.timing = Command.Timing.AFTER;
                        break;
                    case "Same":
                        this.timing = Command.Timing.SAME;
                        break;
                    default:
                        throw new ParsingException();
                }
            } else {
                // use After as default if omitted
                this.timing = Command.Timing.AFTER;
            }
            // The arguments are parsed last, after the name, type and timing are set.
            super.parseContent(data);
        }

        @Override
        protected JsonNode createElement(Map data) throws ParsingException {
            return createArgument(data);
        }

        Command.Timing getTiming() {
            return this.timing;
        }

        protected CommandArgumentSection createArgument(Map<String, Object> data) throws ParsingException {
            CommandArgumentSection section = new CommandArgumentSection(this);
            section.parse(data);
            return section;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, whatever arguments it holds.
            return false;
        }

        CommandImpl toCommand(ComponentImpl component) throws ResolveException {
            Name<?> name = getName();
            // The resolved name is formatted as the command name; only when no name is set does
            // the built-in function name for the type stand in.
            final String theName = (name != null) ? name.resolve(component).format() : BuiltinFunctions.getFunctionName(mType);

            List<CommandArgumentImpl> args = new ArrayList<>();
            Map<String, Expression> exprs = new HashMap<>();
            // Arguments are resolved in item order; for example, two arguments both targeting "x"
            // make the second one throw a ResolveException.
            for (CommandArgumentSection item : getItems()) {
                CommandArgumentImpl arg = item.toCommandArgument(component);

                // two arguments must not target the same property
                if (exprs.containsKey(arg.getTarget().getName())) {
                    throw new ResolveException();
                }

                // The target name and value expression are recorded together so that a later
                // argument with the same target is caught.
                exprs.put(arg.getTarget().getName(), new ExpressionText(arg.getValueExpression()));
                args.add(arg);
            }
            CommandImpl command = new CommandImpl(component, mType, theName, args);
            if (mType == Command.Type.FUNCTION) {
                // A function command runs the function it names, through that function's module.
                Name<?> function = name.resolve(component);
                command.setExecutor(new FunctionExecutor(
                        function.getComponent().findFunctionByName(function.getFirst())));
            }
            return command;
        }

        @Override
        public String toString() {
            return "Command { " + super.toString() + ", type = " + this.mType
                    + ", timing = " + this.timing + " }";
        }
    }

    static class CommandsSection extends ElementContainer<CommandSection> {
        /**
         * Weight of the command group, read from "Weight" and copied onto the built
         * CommandGroupImpl.
         */
        private int mWeight;

        CommandsSection(CommandGroupsSection section) {
            super("Commands", false, false);
            // Command groups are always enabled.
            setEnabled(true);
        }

        @Override
        protected void parseContent(Map data) throws ParsingException {
            mWeight = JsonUtils2.getInt(data, "Weight", false, (Integer)null);

            super.parseContent(data);
        }

        @Override
        protected JsonNode createElement(Map data) throws ParsingException {
            return createCommand(data);
        }

        protected CommandSection createCommand(Map<String, Object> data) throws ParsingException {
            CommandSection section = new CommandSection(this);
            section.parse(data);
            return section;
        }

        /**
         * Builds one command group: each command is resolved and placed by the Sequencer according
         * to its timing, and the root block becomes the group.
         */
        CommandGroupImpl buildCommandGroup(final ComponentImpl component) throws ResolveException {
            // Flat list of every resolved command, filled in the order the Sequencer calls
            // createComponent, and stored on the group alongside its block structure.
            final List<CommandImpl> commands = new ArrayList<>();
            Sequencer<CommandGroupImpl, CommandImpl, CommandSection> seq;

            seq = new Sequencer<CommandGroupImpl, CommandImpl, CommandSection>() {
                @Override
                protected Sequencer.Container createRootContainer() {
                    return newBlock();
                }

                @Override
                protected Sequencer.Component<CommandImpl> createComponent(Sequencer.Entry<CommandSection> item, int index) throws ResolveException {
                    CommandSection section = item.getData();
                    // Commands are resolved only here, during sequencing, so resolve errors
                    // surface from seq.add or seq.build.
                    CommandImpl command = section.toCommand(component);
                    commands.add(command);
                    return newComponent(command.getName(), command);
                }

                @Override
                protected Sequencer.Container createContainer(ExecutionOrder order) {
                    return newBlock(order);
                }

                protected CommandBlock newBlock(ExecutionOrder order) {
                    return new CommandBlock(component, order);
                }

                protected CommandBlock newBlock() {
                    return new CommandBlock(component, null);
                }
            };

            for (CommandSection item : getItems()) {
                // Each command's timing (AFTER or SAME) tells the Sequencer how to place it
                // relative to the commands already added.
                seq.add(item, item.getTiming());
            }

            Sequencer.Container<CommandGroupImpl, CommandImpl> result = seq.build();

            // The group object is the one the root CommandBlock stores through setObject in fix;
            // weight and the flat command list are then added to it.
            CommandGroupImpl g = result.getObject();
            g.setWeight(mWeight);
            g.setCommands(commands);
            return g;
        }

        @Override
        public String toString() {
            return "Response Descriptor { " + super.toString() + " }";
        }
    }

    /**
     * A block of commands with an execution order; until fix runs its content lives in the
     * Sequencer container, and afterwards in mExecs.
     */
    public static class CommandBlock extends Sequencer.Container<CommandGroupImpl, CommandImpl> implements Command.Block, ESerializable {
        private static final long serialVersionUID = -8161379524069600833L;

        /**
         * Null until fix runs, so count and get may only be used after fix.
         */
        private List<Command.Exec> mExecs;
        private ComponentImpl mComponent;

        CommandBlock(ComponentImpl component, ExecutionOrder order) {
            super(null, order);
            mComponent = component;
        }

        @Override
        public int count() {
            return mExecs.size();
        }

        @Override
        public boolean equals(Object obj) {
            return super.equals(obj);
        }

        /**
         * Converts the sequenced content into executable entries: nested blocks are fixed
         * recursively and added as blocks, and each plain entry becomes a CommandStep wrapping its
         * command.
         */
        @Override
        protected CommandBlock fix() {
            mExecs = new ArrayList<>();
            for (Sequencer.Component<CommandImpl> cElem : getComponents()) {
                if (cElem instanceof CommandBlock) {
                    CommandBlock subB = ((CommandBlock)cElem).fix();
                    mExecs.add(subB);
                } else {
                    CommandImpl cmd = cElem.getData();
                    CommandStep cStep = new CommandStep();
                    cStep.setCommand(cmd);
                    mExecs.add(cStep);
                }
            }

            // Every fixed block, nested ones included, is wrapped in its own CommandGroupImpl that
            // points back to the block.
            CommandGroupImpl cg = new CommandGroupImpl(mComponent);
            cg.setBlock(this);
            setObject(cg);
            // The container's component list is cleared once its content has been copied into
            // mExecs, so mExecs is the only source of entries afterwards.
            clear();
            return this;
        }

        @Override
        public Command.Exec get(int i) {
            return mExecs.get(i);
        }

        @Override
        public BarrierPoint getBarrierPoint() {
            // Every block reports BOTH as its barrier point.
            return BarrierPoint.BOTH;
        }

        @Override
        public Procedure getProcedure() {
            // A command block has no procedure, so asking for one always throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    static class CommandGroupsSection extends ElementContainer<CommandsSection> {
        /**
         * Locale of the response, passed to ResponseImpl when it is built.
         */
        private String mLocale;

        CommandGroupsSection(ResponsesSection section) {
            super("CommandGroups", false, false);
            // Response sections are always enabled.
            setEnabled(true);
        }

        @Override
        protected void parseContent(Map data) throws ParsingException {
            mLocale = JsonUtils2.getString(data, "Locale", false, true);
            super.parseContent(data);
        }

        @Override
        protected JsonNode createElement(Map data) throws ParsingException {
            return createCommands(data);
        }

        protected CommandsSection createCommands(Map<String, Object> data) throws ParsingException {
            CommandsSection section = new CommandsSection(this);
            section.parse(data);
            return section;
        }

        ResponseImpl buildResponse(ComponentImpl component) throws ResolveException {
            // Builds one response holding one command group per CommandsSection, kept in item
            // order.
            ResponseImpl r = new ResponseImpl(component, mLocale);
            List<CommandGroupImpl> cgs = new ArrayList<>();
            for (CommandsSection item : getItems()) {
                cgs.add(item.buildCommandGroup(component));
            }
            r.setCommandGroups(cgs);
            return r;
        }

        @Override
        public String toString() {
            return "Response { " + super.toString() + " }";
        }
    }

    static class ResponsesSection extends ElementContainer<CommandGroupsSection> {
        /**
         * Parsed from the same JSON object as the responses; the properties are created only once
         * the descriptor exists.
         */
        private PropertySection.PropertiesSection<ResponseDescriptorImpl> properties;
        private ResponseDescriptorSection section;

        ResponsesSection(ResponseDescriptorSection section) {
            super("Responses", true, false);
            // Unlike the nested sections, this one also keeps the parent descriptor section, so
            // properties can be parsed against its component.
            setEnabled(true);

            this.section = section;
        }

        @Override
        protected void parseContent(Map data) throws ParsingException {
            // Properties are parsed from the descriptor's own map before the response entries,
            // using the component of the enclosing section.
            PropertySection.PropertiesSection<ResponseDescriptorImpl> properties = new PropertySection.PropertiesSection<>(section.getComponent());
            properties.parseContent(data);
            this.properties = properties;
            super.parseContent(data);
        }

        @Override
        protected JsonNode createElement(Map data) throws ParsingException {
            return createCommandGroups(data);
        }

        protected CommandGroupsSection createCommandGroups(Map<String, Object> data) throws ParsingException {
            CommandGroupsSection section = new CommandGroupsSection(this);
            section.parse(data);
            return section;
        }

        @Override
        public boolean isEmpty() {
            // Always reports non-empty, whatever responses it holds.
            return false;
        }

        ResponseDescriptorImpl buildDescriptor(ComponentImpl component) throws ResolveException {
            List<ResponseImpl> rs = new ArrayList<>();

            for (CommandGroupsSection item : getItems()) {
                rs.add(item.buildResponse(component));
            }

            // The descriptor is created in the component its resolved name points to, which may
            // differ from the component passed in, and takes the name's first segment as its name.
            Name<?> name = getName().resolve(component);
            ResponseDescriptorImpl descr = new ResponseDescriptorImpl(name.getComponent(), name.getFirst(), rs);
            // Properties are created after the descriptor because they are built with the
            // descriptor as their owner.
            descr.setProperties(properties.createProperties(descr));
            return descr;
        }

        @Override
        public String toString() {
            return "Response Descriptor { " + super.toString() + " }";
        }
    }
}
