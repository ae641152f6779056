/*
 * Carries one P1 communication UI document and one presentation action type as plain get/set
 * state.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.PresentationActionType;

/**
 * Bean to define the presentation information of a communication recipe. (P1)
 */
public final class CommunicationPresentationImplement extends CommunicationPresentation {

    // a UiDoc representing a communication operation.
    private CommunicationUiDocImplement mCommunicationUiDocImplement;

    /**
     * Stays null until setPresentationActionType is called.
     */
    private PresentationActionType actionType;

    @Override
    public CommunicationUiDoc getCommunicationUiDoc() {
        return mCommunicationUiDocImplement;
    }

    @Override
    public PresentationActionType getPresentationActionType() {
        return actionType;
    }

    /**
     * Casts to CommunicationUiDocImplement, so any other CommunicationUiDoc implementation throws
     * ClassCastException here; null passes the cast and is later returned by the getter.
     */
    public void setCommunicationUiDoc(CommunicationUiDoc doc) {
        mCommunicationUiDocImplement = (CommunicationUiDocImplement) doc;
    }

    public void setPresentationActionType(PresentationActionType actionType) {
        this.actionType = actionType;
    }

}
