/*
 * A BasePresentation holding one settable ContinueUiDocImplement, which stays null until setUiDoc
 * is called because no constructor assigns it.
 */
package com.draratro.csx.sagent.recipe.common.presentation.implement;

import com.draratro.csx.sagent.recipe.common.uidoc.ContinueUiDocImplement;

/**
 * Presentation that carries a {@link ContinueUiDocImplement}.
 *
 */
public final class ContinuePresentation extends BasePresentation {

    private ContinueUiDocImplement mUiDoc;

    public ContinueUiDocImplement getUiDoc() {
        return mUiDoc;
    }

    public void setUiDoc(ContinueUiDocImplement uiDoc) {
        mUiDoc = uiDoc;
    }
}
