/*
 * Holds the state names a listener accepts. AwarenessClient checks containsStateName for each
 * updated state when delivering, so an empty filter blocks every state update but not start, stop
 * or pre- and post-update events.
 */
package com.velnenor.eg.xea20.client.contextawaretoolkit;

import java.util.HashSet;
import java.util.Set;

public class StateUpdateEventFilter {
    private Set<String> mStateNameSet;

    public StateUpdateEventFilter() {
        mStateNameSet = new HashSet<>();
    }

    public void addStateName(String stateName) {
        mStateNameSet.add(stateName);
    }

    public boolean containsStateName(String stateName) {
        return mStateNameSet.contains(stateName);
    }

    public void removeStateName(String stateName) {
        if (mStateNameSet.contains(stateName)) {
            mStateNameSet.remove(stateName);
        }
    }
}
