package com.velnenor.eg.xea20.client.contextawaretoolkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * A class for storing states.
 * <p/>
 * This class provides the state update feature.
 */
public class StateStore {
    /**
     * Holds the last value for each state name; values stay between actions.
     */
    private HashMap<String, Object> mStateMap;

    private Set<String> mUpdatedStateNameSet;

    public StateStore() {
        mStateMap = new HashMap<>();
        mUpdatedStateNameSet = new HashSet<>();
    }

    public void clearUpdatedStateNameSet() {
        mUpdatedStateNameSet.clear();
    }

    @SuppressWarnings("unchecked")
    public <T> T getState(String stateName, T defaultValue) {
        if (mStateMap.containsKey(stateName)) {
            return (T) mStateMap.get(stateName);
        } else {
            return defaultValue;
        }
    }

    /**
     * Returns a set of updated state names since {@link #clearUpdatedStateNameSet()}.
     */
    public Set<String> getUpdatedStateNameSet() {
        // Returns the live set, which the next clear empties.
        return mUpdatedStateNameSet;
    }

    public <T> void putState(String stateName, T state) {
        mStateMap.put(stateName, state);

        // A name counts as updated even when the new value equals the old one.
        mUpdatedStateNameSet.add(stateName);
    }
}
