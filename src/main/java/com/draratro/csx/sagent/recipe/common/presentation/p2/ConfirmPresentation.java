/*
 * Wraps confirmation choices in a p2 ConfirmUiDocImplement that is built once in the constructor.
 * Callers reach that same UI document through getUiDoc and may record a selection on it when it is
 * editable.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocImplement;
import com.draratro.csx.sagent.recipe.common.uidoc.p2.ConfirmUiDocItem;

import java.util.List;

public final class ConfirmPresentation extends BasePresentation {

  private ConfirmUiDocImplement mUiDoc;

  public ConfirmPresentation(List<ConfirmUiDocItem> confirmUiDocItems, boolean editable) {
    // A null list fails here with NullPointerException, before the UI document is built.
    Preconditions.checkNotNull(confirmUiDocItems);
    mUiDoc = new ConfirmUiDocImplement(confirmUiDocItems, editable);
  }

  public ConfirmUiDocImplement getUiDoc() {
    return mUiDoc;
  }
}
