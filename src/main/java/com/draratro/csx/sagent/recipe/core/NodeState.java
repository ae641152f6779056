/*
 * Enumerates node states: NEW, INVOKED, INTERRUPTED and the waiting states.
 */
package com.draratro.csx.sagent.recipe.core;

import com.draratro.csx.sagent.common.util.common.Transportable;

public enum NodeState implements Transportable {
    NEW,

    INVOKED,

    INTERRUPTED,

    WAITING_CLIENT,

    WAITING_EVENT,

    WAITING_TRAVERSE
}
