/*
 * Abstract presentation whose only added property is the boolean that isPreSound returns.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

public abstract class DefaultPresentation extends BasePresentation {
  public abstract boolean isPreSound();
}
