/*
 * Models a command with its type, name, arguments and executor. The nested Exec tree is either a
 * Step wrapping one command or a Block of child Exec entries reached by index, each with a barrier
 * point and an execution order.
 */
package com.velnenor.agent.egfw.engine;

import java.util.List;

public interface Command {

    Type getType();

    String getName();

    List<? extends Argument> getArguments();

    Executor getExecutor();

    public static enum Type {

        FUNCTION,
        WAIT,
        EMISSION,
        ACHIEVE_PROPERTY,
        CHANGE_MODE,
        PRINT,
        CONFIGURE,

    }

    public static enum Timing {

        AFTER,
        SAME,

    }

    public static interface Exec {

        Procedure getProcedure();

    }

    public static interface Step extends Exec {

        Command getCommand();

    }

    public static interface Block extends Exec {

        BarrierPoint getBarrierPoint();

        ExecutionOrder getExecutionOrder();

        /**
         * Number of child entries that a Block reports, read alongside get.
         */
        int count();

        Exec get(int index);

    }

    public static interface Argument {

        String getValueExpression();

        Object getValue();

        /**
         * An argument holds its expression text, a value and the property it targets.
         */
        Property getTarget();

    }

}
