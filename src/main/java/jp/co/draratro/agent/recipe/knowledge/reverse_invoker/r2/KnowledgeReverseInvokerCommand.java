package jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Knowledge Reverse invoker command.
 */
public enum KnowledgeReverseInvokerCommand implements Transportable {

    /**
     * Get wiki's data.
     */
    GET_WIKI_DATA
}
