/*
 * Holds a pre-sound flag that only the constructor sets and that isPreSound returns as is.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

public final class DefaultPresentationImplement extends DefaultPresentation {

  private boolean mIsPreSound;

  public DefaultPresentationImplement(boolean isPreSound) {
    mIsPreSound = isPreSound;
  }

  @Override
  public boolean isPreSound() {
    return mIsPreSound;
  }

}
