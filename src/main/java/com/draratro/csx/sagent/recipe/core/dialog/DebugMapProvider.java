/*
 * Gives access to a map of debug values keyed by name.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import java.util.Map;

/**
 * Provides debug map.
 */
public interface DebugMapProvider {
    Map<String, Object> getDebugMap();
}
