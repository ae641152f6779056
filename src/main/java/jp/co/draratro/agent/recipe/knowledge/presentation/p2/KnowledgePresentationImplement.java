/*
 * Concrete knowledge presentation holding a URL that is set only in the constructor and checked
 * there, so getUrl never returns null.
 */
package jp.co.draratro.agent.recipe.knowledge.presentation.p2;

import com.google.common.base.Preconditions;

public final class KnowledgePresentationImplement extends KnowledgePresentation {

    private String mUrl;

    public KnowledgePresentationImplement(String url) {
        Preconditions.checkNotNull(url);
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
