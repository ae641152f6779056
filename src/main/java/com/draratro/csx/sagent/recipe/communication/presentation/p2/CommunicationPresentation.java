package com.draratro.csx.sagent.recipe.communication.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.PresentationActionType;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Bean to define the presentation information of a communication recipe. (P2)
 */
public abstract class CommunicationPresentation extends BasePresentation {

    /**
     * Returns the P2 document type, which differs from the P1 one of the same name.
     */
    public abstract CommunicationUiDoc getCommunicationUiDoc();

    public abstract PresentationActionType getPresentationActionType();

}
