/*
 * Read-only view of one dialog engine input: control command, a sentence with its identifier, an
 * array of sentences, a UI document and an event.
 */
package com.draratro.csx.sagent.recipe.core.dialog;

import com.draratro.csx.sagent.fw.serialize.SAgentSerializable;
import com.draratro.csx.sagent.recipe.common.api.RecipeNopOption;
import com.draratro.csx.sagent.recipe.common.api.event.Event;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

/**
 * Input of the dialog engine.
 */
public interface DialogInput extends SAgentSerializable, Cloneable {

    /**
     * Narrows Object.clone to a public method returning DialogInput, so callers need no cast.
     */
    DialogInput clone();

    RecipeNopOption getControlCommand();

    String getSentence();

    String getSentenceUID();

    UiDoc getUiDoc();

    Event getEvent();

    String[] getSentences();

}
