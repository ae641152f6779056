/*
 * Declares a named action that needs some goals, achieves others, and carries interaction rules,
 * an expiration object and an integer priority.
 */
package com.velnenor.agent.egfw.engine;

import java.util.Collection;

public interface Action extends NamedObject {

    Collection<? extends Goal> getNeeds();

    Collection<? extends Goal> getAchieves();

    @Deprecated
    InteractionRule getInteractionRule();

    Collection<? extends InteractionRule> getInteractionRules();

    Object getExpiration();

    int getPriority();

}
