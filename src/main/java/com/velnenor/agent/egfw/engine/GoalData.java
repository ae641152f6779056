/*
 * Key-value data attached to a goal, reporting its owner Goal and an owner goal name.
 */
package com.velnenor.agent.egfw.engine;

import java.util.Set;

public interface GoalData {

    Goal getOwner();

    String getOwnerGoal();

    Set<String> getKeys();

    boolean contains(String key);

    <T> T get(String key);

}
