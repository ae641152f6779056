/*
 * Keeps one transit mode string as a history entry; it is set once by the constructor and read
 * back unchanged.
 */
package com.draratro.csx.sagent.recipe.map.api.a4;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

/**
 * map transit mode history
 */
public class MapTransitModeHistoryItem extends HistoryItem {
    private String mTransitMode;


    public MapTransitModeHistoryItem(String aTransitMode) {
        mTransitMode = aTransitMode;
    }

    public String getTransitMode() {
        return mTransitMode;
    }

}
