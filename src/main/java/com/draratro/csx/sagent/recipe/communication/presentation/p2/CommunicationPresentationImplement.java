/*
 * Holds one P2 communication UI document and one presentation action type as plain get/set state.
 */
package com.draratro.csx.sagent.recipe.communication.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.PresentationActionType;

/**
 * Bean to define the presentation information of a communication recipe. (P2)
 */
public final class CommunicationPresentationImplement extends CommunicationPresentation {

    // a UiDoc representing a communication operation.
    private CommunicationUiDocImplement mCommunicationUiDocImplement;

    /**
     * Null until setPresentationActionType is called; the getter returns whatever was last set.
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
     * The cast accepts only this package's CommunicationUiDocImplement; any other
     * CommunicationUiDoc throws ClassCastException, while null is stored as is.
     */
    public void setCommunicationUiDoc(CommunicationUiDoc doc) {
        mCommunicationUiDocImplement = (CommunicationUiDocImplement) doc;
    }

    public void setPresentationActionType(PresentationActionType actionType) {
        this.actionType = actionType;
    }

}
