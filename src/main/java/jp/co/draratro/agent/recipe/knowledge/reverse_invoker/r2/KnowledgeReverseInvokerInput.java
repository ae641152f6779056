package jp.co.draratro.agent.recipe.knowledge.reverse_invoker.r2;

import com.draratro.csx.sagent.common.util.common.Transportable;

/**
 * Knowledge Reverse invoker input.
 */
public class KnowledgeReverseInvokerInput implements Transportable {

    /**
     * Search word.
     */
    private String mSearchWord;

    /**
     * Command type.
     */
    private KnowledgeReverseInvokerCommand mCommandType;

    /**
     * Constructor.
     *
     * @param commandType Command type
     * @param searchWord Search word
     */
    public KnowledgeReverseInvokerInput(KnowledgeReverseInvokerCommand commandType, String searchWord) {
        // Neither argument is checked, so either field may hold null and callers must allow for
        // it.
        mCommandType = commandType;
        mSearchWord = searchWord;
    }

    /**
     * Get command type.
     *
     * @return Command type
     */
    public KnowledgeReverseInvokerCommand getCommandType() {
        return mCommandType;
    }

    /**
     * Get search word.
     *
     * @return Search word
     */
    public String getSearchWord() {
        return mSearchWord;
    }

    /**
     * Set command type.
     *
     * @param commandType Command type
     */
    public void setCommandType(KnowledgeReverseInvokerCommand commandType) {
        // Both setters replace the values given at construction, so an instance is mutable after
        // being handed on.
        this.mCommandType = commandType;
    }

    /**
     * Set search word.
     *
     * @param searchWord Search word
     */
    public void setSearchWord(String searchWord) {
        this.mSearchWord = searchWord;
    }
}
