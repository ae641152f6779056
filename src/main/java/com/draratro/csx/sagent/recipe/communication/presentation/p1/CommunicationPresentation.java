package com.draratro.csx.sagent.recipe.communication.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.PresentationActionType;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Bean to define the presentation information of a communication recipe. (P1)
 */
public abstract class CommunicationPresentation extends BasePresentation {

    /**
     * Subclasses decide which UiDoc they expose; this type never holds one itself.
     */
    public abstract CommunicationUiDoc getCommunicationUiDoc();

    public abstract PresentationActionType getPresentationActionType();
}
