/*
 * Mutable common search presentation. The setters store the command type and keyword, and the
 * getters return them unchanged. Both values stay null until their setter runs, so readers must
 * expect null on a fresh instance.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

public final class CommonSearchPresentationImplement extends CommonSearchPresentation {
  private CommonCommandType mCommonCommandType;
  private String mSearchKeyword;

  @Override
  public CommonCommandType getCommonCommandType() {
    return mCommonCommandType;
  }

  @Override
  public String getSearchKeyword() {
    return mSearchKeyword;
  }

  public void setCommonCommandType(CommonCommandType commandType) {
    mCommonCommandType = commandType;
  }

  public void setSearchKeyword(String searchKeyword) {
    mSearchKeyword = searchKeyword;
  }
}
