package jp.co.draratro.agent.recipe.knowledge.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.RecipeFunction;

/**
 * Knowledge function IDs.
 */
public enum KnowledgeFunction implements RecipeFunction {

    /** Search function. */
    KNOWLEDGE_SEARCH,

    /** Help function. */
    KNOWLEDGE_HELP
}
