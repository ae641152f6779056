package com.draratro.csx.sagent.recipe.map.api.a2;

import com.draratro.csx.sagent.recipe.common.api.HistoryItem;

/**
 * Transit Mode History
 */
public class MapTransitModeHistoryItem extends HistoryItem {
    /**
     * Holds whatever string the caller passed, with no check against known mode names.
     */
    private String mTransitMode;

    /**
     * Constructor
     *
     * @param aTransitMode TransitMode
     */
    public MapTransitModeHistoryItem(String aTransitMode) {
        // A null mode is stored as is.
        mTransitMode = aTransitMode;
    }

    /**
     * Get TransitMode
     *
     * @return TransitMode
     */
    public String getTransitMode() {
        return mTransitMode;
    }

}
