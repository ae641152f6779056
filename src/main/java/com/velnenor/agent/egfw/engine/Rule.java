/*
 * Rule tied to a trigger type, with a concurrency policy, an ordered goal list and condition
 * handlers. Each handler names a type, an insert goal, a resume-from goal and a set of goals.
 */
package com.velnenor.agent.egfw.engine;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface Rule extends EObject {

    Trigger.Type getTriggerType();

    Concurrency getConcurrency();

    List<Goal> getGoals();

    Collection<ConditionHandler> getConditionHandlers();

    String getDescription();

    public static enum Concurrency {
        FIRST_WIN,
        AFTER_WIN,
        ANY_NUMBER,
    }

    public interface ConditionHandler {

        String getType();

        Goal getInsert();

        Goal getResumeFrom();

        Set<Goal> getAt();

    }

}
