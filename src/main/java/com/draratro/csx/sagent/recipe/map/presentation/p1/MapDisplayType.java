package com.draratro.csx.sagent.recipe.map.presentation.p1;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Display modes carried in the presentation; SHOW_MAP_CURRENT_POSITION centers the map on the
 * searched position.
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
     * 検索された位置を中心に表示
     */
    SHOW_MAP_CURRENT_POSITION;
}
