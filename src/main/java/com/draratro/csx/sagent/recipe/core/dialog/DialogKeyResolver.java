package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.recipe.core.BaseMarker;

/**
 * Resolves the text for a marker key.
 *
 */
public interface DialogKeyResolver {
    /**
     * Returns the localized text for the marker.
     */
    String resolveKey(BaseMarker b);
}
