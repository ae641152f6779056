package com.draratro.csx.sagent.util.common;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.fw.common.ReflectiveObject;

import java.util.Map;

/**
 * Holds the error-count map. Lookups return -1 when an id has no entry.
 */
public class ShowHelpConfig extends ReflectiveObject implements Transportable {

    private final Map<String, Integer> mHelpErrorCountMap;


    public ShowHelpConfig(final Map<String, Integer> errorCountMap) {
        super();
        // Stores the caller's map itself, not a copy, so later changes by the caller are visible
        // here.
        mHelpErrorCountMap = Preconditions.checkNotNull(errorCountMap);
    }


    /**
     * Get the error count from help error count map with given error id.
     * 
     * @param errorId target error id
     * @return the corresponding error count. If not found, get -1.
     * @throws NullPointerException if the given parameter is null.
     */
    public int getErrorCount(final String errorId) {
        Preconditions.checkNotNull(errorId);
        // The -1 sentinel also keeps the unboxing below from hitting a missing key.
        if (!hasErrorCount(errorId)) {
            return -1;
        }
        // A key that is present but mapped to null still throws NullPointerException on unboxing.
        return mHelpErrorCountMap.get(errorId);
    }


    /**
     * Check if error count is set to help error count map with given error id.
     * 
     * @param errorId target error id
     * @return true when it is set
     * @throws NullPointerException if the given parameter is null.
     */
    public boolean hasErrorCount(final String errorId) {
        Preconditions.checkNotNull(errorId);
        return mHelpErrorCountMap.containsKey(errorId);
    }

}
