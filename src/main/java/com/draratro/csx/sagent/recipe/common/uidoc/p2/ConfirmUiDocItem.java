/*
 * Immutable confirmation choice that pairs a caption with a dialog response command. The command
 * is kept inside a DialogResponseCommandInfo wrapper that the constructor creates. Both arguments
 * must be non-null, and both the getter and toString read the command back out of that wrapper.
 */
package com.draratro.csx.sagent.recipe.common.uidoc.p2;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.common.Transportable;
import com.draratro.csx.sagent.util.common.dialog_response.DialogResponseCommand;
import com.draratro.csx.sagent.util.common.dialog_response.DialogResponseCommandInfo;

public final class ConfirmUiDocItem implements Transportable {

  private final String mCaption;
  private final DialogResponseCommandInfo mDialogResponseCommandInfo;

  public ConfirmUiDocItem(DialogResponseCommand dialogResponseCommand, String caption) {
    Preconditions.checkNotNull(dialogResponseCommand);
    Preconditions.checkNotNull(caption);

    // The wrapper is created here and never exposed, so only this item holds a reference to it.
    mDialogResponseCommandInfo = new DialogResponseCommandInfo();
    mDialogResponseCommandInfo.setObject(dialogResponseCommand);
    mCaption = caption;
  }

  public String getCaption() {
    return mCaption;
  }

  /**
   * The command is read back through the wrapper rather than kept in its own field.
   */
  public DialogResponseCommand getDialogResponseCommand() {
    return mDialogResponseCommandInfo.getDialogResponseCommand();
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("DialogResponseCommand", mDialogResponseCommandInfo.getDialogResponseCommand())
        .add("Caption", mCaption)
        .toString();
  }
}
