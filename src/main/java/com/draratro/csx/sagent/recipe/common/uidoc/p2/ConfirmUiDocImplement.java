/*
 * Confirmation UI document holding a non-null list of ConfirmUiDocItem choices, an editable flag
 * fixed at construction and an optional selected index. A selection can be recorded only when the
 * document is editable and the index lies inside the list. clone gives the copy its own ArrayList
 * of the same items, so adding or removing items in one document leaves the other alone.
 */
package com.draratro.csx.sagent.recipe.common.uidoc.p2;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.recipe.common.uidoc.UiDoc;

import java.util.ArrayList;
import java.util.List;

public class ConfirmUiDocImplement implements UiDoc, Cloneable {

  private final boolean mIsEditable;
  private List<ConfirmUiDocItem> mConfirmUiDocItems;
  private Integer mSelectedItemIndex;

  public ConfirmUiDocImplement(List<ConfirmUiDocItem> confirmUiDocItems, boolean isEditable) {
    mConfirmUiDocItems = Preconditions.checkNotNull(confirmUiDocItems);
    mIsEditable = isEditable;
  }

  @Override
  public ConfirmUiDocImplement clone() {
    try {
      final ConfirmUiDocImplement cloned = (ConfirmUiDocImplement) super.clone();
      // Copying the list separates the two documents' list structure; the ConfirmUiDocItem objects
      // themselves are still shared.
      cloned.mConfirmUiDocItems = new ArrayList<>(this.mConfirmUiDocItems);
      return cloned;
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException(e); /* never happen */
    }
  }

  /**
   * Returns the live list, so changes made through it affect this document.
   */
  public List<ConfirmUiDocItem> getConfirmUiDocItems() {
    return mConfirmUiDocItems;
  }

  public Integer getSelectedItemIndex() {
    return mSelectedItemIndex;
  }

  @Override
  public boolean isEditable() {
    return mIsEditable;
  }

  public void setSelectedItemIndex(Integer selectedItemIndex) {
    // A non-editable document rejects any selection with IllegalStateException.
    Preconditions.checkState(mIsEditable);
    // Requires 0 <= index < size, otherwise IndexOutOfBoundsException; for example, with 3 items,
    // index 2 passes and 3 fails. A null index fails with NullPointerException when it is unboxed.
    Preconditions.checkElementIndex(selectedItemIndex, mConfirmUiDocItems.size());
    mSelectedItemIndex = selectedItemIndex;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("confirmItems", mConfirmUiDocItems)
        .add("selectedItemIndex", mSelectedItemIndex)
        .add("isEditable", mIsEditable)
        .toString();
  }
}
