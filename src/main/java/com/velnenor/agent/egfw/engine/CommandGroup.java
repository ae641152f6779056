/*
 * Weighted group of commands that is bound to one Command.Block.
 */
package com.velnenor.agent.egfw.engine;

import java.util.List;

public interface CommandGroup {

    Command.Block getBlock();

    int getWeight();

    List<? extends Command> getCommands();

}
