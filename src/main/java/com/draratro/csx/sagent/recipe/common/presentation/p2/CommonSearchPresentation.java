/*
 * Abstract presentation for a common search; subclasses supply the command type and the search
 * keyword that callers read back.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

public abstract class CommonSearchPresentation extends BasePresentation {
  public abstract CommonCommandType getCommonCommandType();

  public abstract String getSearchKeyword();
}
