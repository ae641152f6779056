package com.velnenor.agent.asset.common.nlu;

import com.velnenor.agent.asset.common.nlu.result.NluPriority;

/**
 * The definition of priority of the interactions
 */
public final class NluPriorities {
    /** High priority. */
    public static final NluPriority priorityHigh = NluPriority.of(1);

    /** Low priority. */
    public static final NluPriority priorityLow = NluPriority.of(10);

    /** Default priority. */
    public static final NluPriority priorityDefault =
            NluPriority.INVALID;
}
