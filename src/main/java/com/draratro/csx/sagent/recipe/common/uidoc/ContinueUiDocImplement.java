/*
 * Stateless continue UI document that is never editable; since it has no fields, a clone behaves
 * exactly like its original.
 */
package com.draratro.csx.sagent.recipe.common.uidoc;

public final class ContinueUiDocImplement implements UiDoc, Cloneable {

  @Override
  public ContinueUiDocImplement clone() {
    try {
      return (ContinueUiDocImplement) super.clone();
    } catch (CloneNotSupportedException e) {
      // never happen
      return null;
    }
  }

  @Override
  public boolean isEditable() {
    return false;
  }
}
