/*
 * Contract for transportable, serializable UI documents that can be cloned and report whether they
 * are editable.
 */
package com.draratro.csx.sagent.recipe.common.uidoc;

import com.draratro.csx.sagent.common.util.common.Transportable;

import java.io.Serializable;

public interface UiDoc extends Transportable, Serializable, Cloneable {
  UiDoc clone();

  boolean isEditable();
}
