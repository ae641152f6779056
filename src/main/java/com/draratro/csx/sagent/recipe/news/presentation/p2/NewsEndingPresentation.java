package com.draratro.csx.sagent.recipe.news.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

/**
 * NewsEndingに対応する表現
 * 
 */
public abstract class NewsEndingPresentation extends BasePresentation {
}
