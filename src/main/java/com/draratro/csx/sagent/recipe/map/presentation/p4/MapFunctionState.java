package com.draratro.csx.sagent.recipe.map.presentation.p4;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

/**
 * List of states of the map Recipe
 */
public enum MapFunctionState implements RecipeFunctionState {

    /**
     * Execution status: waiting for the navigation goal location
     */
    ASK_NAVIGATION_GOAL_LOCATION,
    /**
     * Execution status: asking about the navigation
     */
    ASK_NAVIGATION_NAVIGATION,
    /**
     * Execution status: wait for the place name to map
     */
    ASK_MAP_LOCATION,
    /**
     * Execution status: cancel the navigation
     */
    CANCELLED_NAVIGATION,
    /**
     * Execution status: cancel the map
     */
    CANCELLED_MAP,
    /**
     * Execution status: run the navigation
     */
    EXEC_NAVIGATION,
    /**
     * Execution status: a search of the map
     */
    EXEC_MAP;

}
