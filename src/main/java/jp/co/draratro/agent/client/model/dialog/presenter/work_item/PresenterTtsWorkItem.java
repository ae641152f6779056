/*
 * Presenter work item for speech, holding the sentence to speak and an optional message key. The
 * sentence is fixed when the item is built, while the key is attached afterwards through its
 * setter.
 */
package jp.co.draratro.agent.client.model.dialog.presenter.work_item;

import com.google.common.base.MoreObjects;
import com.draratro.csx.sagent.recipe.common.presentation.implement.MessageKey;

public class PresenterTtsWorkItem implements PresenterWorkItem {
    private String mSentence;
    /**
     * Stays null until setMessageKey is called, so getMessageKey can return null.
     */
    private MessageKey mMessageKey;

    public PresenterTtsWorkItem(final String sentence) {
        mSentence = sentence;
    }

    public MessageKey getMessageKey() {
        return mMessageKey;
    }

    public String getSentence() {
        return mSentence;
    }

    public void setMessageKey(final MessageKey messageKey) {
        mMessageKey = messageKey;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(PresenterTtsWorkItem.class)
                        .add("mSentence", mSentence)
                        .add("mMessageKey", mMessageKey)
                        .toString();
    }
}
