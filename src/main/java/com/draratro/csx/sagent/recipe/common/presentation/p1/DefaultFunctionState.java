/*
 * States of the default web search flow: confirming, searching and cancelled.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

public enum DefaultFunctionState implements RecipeFunctionState {
    CONFIRMING_SEARCH,
    SEARCHING,
    CANCELLED_SEARCH
}
