/*
 * Abstract search request that pairs a command type with a keyword;
 * CommonSearchPresentationImplement supplies both values through setters.
 */
package com.draratro.csx.sagent.recipe.common.presentation.p1;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * Search query for common feature.
 *
 * @see CommonSearchPresentationImplement
 */
public abstract class CommonSearchPresentation extends BasePresentation {

    public abstract CommonCommandType getCommonCommandType();

    public abstract String getSearchKeyword();
}
