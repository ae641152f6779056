package com.draratro.csx.sagent.recipe.common.presentation;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Marker interface for a recipe function state.
 *
 */
public interface RecipeFunctionState extends Transportable {
}
