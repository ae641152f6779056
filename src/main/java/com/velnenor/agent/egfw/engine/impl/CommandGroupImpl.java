/*
 * Holds a block, a list of commands and a weight for one component. Only the component is fixed at
 * construction; the other fields start unset and are filled through setters.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Command;
import com.velnenor.agent.egfw.engine.CommandGroup;
import com.velnenor.agent.egfw.engine.ESerializable;

import java.util.ArrayList;
import java.util.List;

public class CommandGroupImpl implements CommandGroup, ESerializable {

    private static final long serialVersionUID = 580058615123996941L;

    private Command.Block mBlock;

    private List<CommandImpl> mCommands;

    private final ComponentImpl mComponent;

    private int mWeight;

    public CommandGroupImpl(ComponentImpl component) {
        mComponent = Preconditions.checkNotNull(component);
    }


    @Override
    public Command.Block getBlock() {
        return mBlock;
    }

    /**
     * Returns a fresh copy on each call, or an empty list when no commands were set, so callers
     * cannot change the stored list.
     */
    @Override
    public List<CommandImpl> getCommands() {
        if (mCommands != null) {
            return new ArrayList<>(mCommands);
        } else {
            return new ArrayList<>();
        }
    }

    public ComponentImpl getComponent() {
        return mComponent;
    }

    @Override
    public int getWeight() {
        return mWeight;
    }

    public void setBlock(Command.Block block) {
        mBlock = block;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not leak in; passing null clears the
     * commands.
     */
    public void setCommands(List<CommandImpl> commands) {
        mCommands = commands != null ? new ArrayList<>(commands) : null;
    }

    public void setWeight(int weight) {
        mWeight = weight;
    }
}
