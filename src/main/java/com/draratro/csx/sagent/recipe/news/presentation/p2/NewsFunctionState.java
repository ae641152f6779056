/*
 * States of the news function, one for getting news information and one for reading it.
 */
package com.draratro.csx.sagent.recipe.news.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunctionState;

/**
 * ニュース読み上げで用いるSurfaceAgentのファンクション
 * 
 */
public enum NewsFunctionState implements RecipeFunctionState {
    GET_NEWS_INFO,

    READ_NEWS_INFO
}
