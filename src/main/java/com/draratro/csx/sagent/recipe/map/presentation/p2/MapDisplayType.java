package com.draratro.csx.sagent.recipe.map.presentation.p2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Display modes; START_NAVI is present in this set along with the others.
 */
public enum MapDisplayType implements Transportable {
    /**
     * Map display
     */
    SHOW_MAP,
    /**
     * Displays the car navigation
     */
    SHOW_NAVI,
    /**
     * Start navigation
     */
    START_NAVI,
    /**
     * 検索された位置を中心に表示
     */
    SHOW_MAP_CURRENT_POSITION;
}
