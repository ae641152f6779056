/*
 * Mutable confirmation UI document holding caption strings, an optional selected index and a
 * three-state editable flag. The constructor sets only the items, so the index and the flag stay
 * null until their setters run. clone is shallow, so a clone shares the same items array with its
 * original, and changing an element in one shows in the other.
 */
package com.draratro.csx.sagent.recipe.common.uidoc;

import java.util.Arrays;

public class ConfirmUiDocImplement implements UiDoc, Cloneable {

  // isEditable() returns false while mIsEditable is unset.
  private Boolean mIsEditable;
  private String[] mConfirmationItems;
  /**
   * Null until setSelectedItemIndex assigns it; the setter stores whatever Integer it is given.
   */
  private Integer mSelectedItemIndex;

  public ConfirmUiDocImplement(String[] confirmationItems) {
    mConfirmationItems = confirmationItems;
  }

  @Override
  public ConfirmUiDocImplement clone() {
    try {
      // Object.clone copies fields one by one, so the array and boxed values are shared rather
      // than duplicated.
      return (ConfirmUiDocImplement) super.clone();
    } catch (CloneNotSupportedException e) {
      // never happen
      return null;
    }
  }

  public String[] getConfirmationItems() {
    return mConfirmationItems;
  }

  public Integer getSelectedItemIndex() {
    return mSelectedItemIndex;
  }

  @Override
  public boolean isEditable() {
    if (mIsEditable == null) {
      return false;
    } else {
      return mIsEditable;
    }
  }

  public void setConfirmationItems(String[] confirmationItems) {
    mConfirmationItems = confirmationItems;
  }

  public void setEditable(boolean editable) {
    mIsEditable = editable;
  }

  public void setSelectedItemIndex(Integer selectedItemIndex) {
    mSelectedItemIndex = selectedItemIndex;
  }

  @Override
  public String toString() {
    // Each null field prints as empty text instead of the word null, and the items print through
    // Arrays.toString, so their contents appear rather than an array identity.
    return "confirmationItems:" + (mConfirmationItems == null ? "" : Arrays.toString(mConfirmationItems))
        + ",selectedItemIndex:" + (mSelectedItemIndex == null ? "" : mSelectedItemIndex)
        + "isEditable:" + (mIsEditable == null ? "" : mIsEditable);
  }
}
