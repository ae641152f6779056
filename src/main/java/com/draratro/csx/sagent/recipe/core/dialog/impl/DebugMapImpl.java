/*
 * Keeps one per-context map of debug values, built once and returned live.
 */
package com.draratro.csx.sagent.recipe.core.dialog.impl;

import com.draratro.csx.sagent.recipe.core.dialog.DebugMapProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link DebugMapProvider}.
 *
 */
public final class DebugMapImpl implements DebugMapProvider {

    private final Map<String, Object> mDebugMap = new HashMap<String, Object>();

    DebugMapImpl(DialogContextBase context) {

    }

    @Override
    public Map<String, Object> getDebugMap() {
        // Always returns the same mutable map, so changes made by any caller are seen by every
        // other holder.
        return mDebugMap;
    }
}
