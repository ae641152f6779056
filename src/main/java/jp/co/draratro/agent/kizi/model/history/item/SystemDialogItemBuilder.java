/*
 * Captures a PresentationSet and an error code as HistoryItem JSON snapshots so they survive
 * serialization, and later rebuilds an equivalent PresentationSet from them. The constructor
 * splits the set into five parts, each wrapped separately: its presentations, dialog state, recipe
 * function, function state and response complexity. getPresentationSet decodes the presentations
 * at once. The other parts are decoded each time their getter on the returned set is called.
 */
package jp.co.draratro.agent.kizi.model.history.item;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;
import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;

public class SystemDialogItemBuilder implements Serializable {
    private static final long serialVersionUID = -4l;

    /**
     * Holds one entry per presentation, in the order of the original list. It stays empty when
     * that list was null.
     */
    private final List<HistoryItem<Presentation>> mPresentationHistoryItems = new ArrayList<>();

    private final HistoryItem<DialogState> mDialogStateHistoryItems;

    private final HistoryItem<RecipeFunctionInfo> mRecipeFunctionInfoHistoryItems;

    private final HistoryItem<RecipeFunctionStateInfo> mRecipeFunctionStateInfoHistoryItems;

    private final HistoryItem<ResponseComplexity> mResponseComplexityItems;

    private final HistoryItem<SAgentErrorCode> mSAgentErrorCode;

    /**
     * The presentation set must not be null, because its getters are called directly here. A null
     * error code is accepted and is later returned as null.
     */
    public SystemDialogItemBuilder(final SAgentErrorCode iErrorCode, final PresentationSet iPresentationSet) {
        createSystemDialogItemBuilder(iPresentationSet.getPresentations());
        mDialogStateHistoryItems = new HistoryItem<DialogState>(iPresentationSet.getDialogState());
        mRecipeFunctionInfoHistoryItems = new HistoryItem<RecipeFunctionInfo>(iPresentationSet.getRecipeFunction());
        mRecipeFunctionStateInfoHistoryItems = new HistoryItem<RecipeFunctionStateInfo>(iPresentationSet.getRecipeFunctionStateInfo());
        mResponseComplexityItems = new HistoryItem<ResponseComplexity>(iPresentationSet.getResponseComplexity());
        mSAgentErrorCode = new HistoryItem<SAgentErrorCode>(iErrorCode);
    }

    /**
     * Adds one HistoryItem per presentation and returns this builder. A null presentation in the
     * list is kept as an entry that decodes to null.
     */
    private SystemDialogItemBuilder createSystemDialogItemBuilder(final List<Presentation> iPresentations) {
        if (iPresentations != null) {
            for (final Presentation presentation : iPresentations) {
                final HistoryItem<Presentation> historyItem = new HistoryItem<Presentation>(presentation);
                mPresentationHistoryItems.add(historyItem);
            }
        }
        return this;
    }

    /**
     * Get serialized error code.
     * @return deserialized error code.
     */
    public SAgentErrorCode getErrorCode() {
        // Decodes a fresh error code from its JSON on each call, or returns null if none was
        // given.
        return mSAgentErrorCode.getHistoryItem();
    }

    @SuppressWarnings("resource")
    public PresentationSet getPresentationSet() {
        // Built anew on every call, so each returned set has its own list of freshly decoded
        // presentations.
        final List<Presentation> presentationList = new ArrayList<>();
        if ((mPresentationHistoryItems != null) && !mPresentationHistoryItems.isEmpty()) {
            for (final HistoryItem<Presentation> historyItem : mPresentationHistoryItems) {
                // An entry whose class can no longer be found adds null here, so the list keeps
                // the original length and order.
                presentationList.add(historyItem.getHistoryItem());
            }
        }

        return new PresentationSet() {

            @Override
            public List<Presentation> getPresentations() {
                return presentationList;
            }

            @Override
            public DialogState getDialogState() {
                // Decoded from JSON on every call, so two calls give two separate objects built
                // from the same text.
                return mDialogStateHistoryItems.getHistoryItem();
            }

            @Override
            public RecipeFunctionInfo getRecipeFunction() {
                return mRecipeFunctionInfoHistoryItems.getHistoryItem();
            }

            @Override
            public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
                return mRecipeFunctionStateInfoHistoryItems.getHistoryItem();
            }

            @Override
            public ResponseComplexity getResponseComplexity() {
                return mResponseComplexityItems.getHistoryItem();
            }

        };
    }
}
