package jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Knowledge Reverse invoker output.
 */
public class KnowledgeReverseInvokerOutput implements Transportable {

    /**
     * Key word description.
     */
    private String mKeywordDescription;

    /**
     * Url.
     */
    private String mUrl;

    /**
     * Constructor.
     */
    private KnowledgeReverseInvokerOutput() {
        // Nop.
    }

    /**
     * Constructor.
     *
     * @param keywordDescription Key word description
     * @param url Url
     */
    public KnowledgeReverseInvokerOutput(String keywordDescription, String url) {
        // No argument is checked; either getter may return null.
        this.mKeywordDescription = keywordDescription;
        this.mUrl = url;
    }

    /**
     * Get key word description.
     *
     * @return KeywordDescription
     */
    public String getKeywordDescription() {
        return mKeywordDescription;
    }

    /**
     * Get url.
     *
     * @return url
     */
    public String getUrl() {
        // The private no-argument constructor leaves both fields null, so an instance made through
        // it returns null here and from getKeywordDescription.
        return mUrl;
    }
}
