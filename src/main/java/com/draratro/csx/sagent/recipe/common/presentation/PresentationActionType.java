package com.draratro.csx.sagent.recipe.common.presentation;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Various action which can be made on button in PresentationView.
 */
public enum PresentationActionType implements Transportable {
    //This action only shows presentation.
    VIEW,
    //Send intent when button is pressed and initiate application.
    SEND_INTENT
}
