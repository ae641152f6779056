/*
 * Abstract presentation that adds one accessor, a URL, for subclasses to supply.
 */
package jp.co.draratro.agent.recipe.knowledge.presentation.p2;

import com.draratro.csx.sagent.recipe.common.presentation.implement.BasePresentation;

public abstract class KnowledgePresentation extends BasePresentation {

    public abstract String getUrl();
}
