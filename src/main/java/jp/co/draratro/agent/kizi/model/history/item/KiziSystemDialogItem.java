package jp.co.draratro.agent.kizi.model.history.item;

import com.draratro.csx.sagent.util.common.SAgentErrorCode;

import java.io.Serializable;

import jp.co.draratro.agent.client.model.history.item.SystemDialogItem;
import jp.co.draratro.agent.client.recipe.execution.presentation.PresentationSet;
import jp.co.draratro.agent.client.recipe.execution.result.RecipeResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kizi DialogItem implementation.
 * Even if the object refers to Presentations that have non serializable members,
 * this class could be saved properly because of when this class is serialized, Gson is used for convert these instances to String.
 */
public class KiziSystemDialogItem extends SystemDialogItem implements Serializable {
    @SuppressWarnings("unused")
    private final transient Logger mLogger = LoggerFactory.getLogger(KiziSystemDialogItem.class);

    private static final long serialVersionUID = -2l;

    /**
     * Transient fields are null after deserialization, so the getters fall back to the builder,
     * which holds Gson strings.
     */
    private final transient PresentationSet mPresentationSet;

    private final transient SAgentErrorCode mErrorCode;

    /**
     * Built at construction so the JSON form exists before any serialization happens.
     */
    private SystemDialogItemBuilder mSystemDialogItemBuilder;

    /**
     * Constructor
     * @param iErrorCode Error code that is included in the recipe result
     * @param iRecipeResult The recipe result
     */
    public KiziSystemDialogItem(final SAgentErrorCode iErrorCode, final RecipeResult iRecipeResult) {
        super(iErrorCode, iRecipeResult);
        mErrorCode = iErrorCode;
        // The recipe result must be non-null and supply a presentation set, because the builder
        // reads from it immediately.
        mPresentationSet = iRecipeResult.getPresentationSet();
        mSystemDialogItemBuilder = new SystemDialogItemBuilder(iErrorCode, mPresentationSet);
    }

    @Override
    public SAgentErrorCode getErrorCode() {
        // A null here means either a deserialized instance or a null error code passed in; both
        // cases are answered from the builder.
        if (mErrorCode == null) {
            return mSystemDialogItemBuilder.getErrorCode();
        } else {
            return mErrorCode;
        }
    }

    @Override
    public PresentationSet getPresentationSet() {
        // After deserialization this rebuilds a new PresentationSet on every call, so returned
        // instances are not identical.
        if (mPresentationSet == null) {
            return mSystemDialogItemBuilder.getPresentationSet();
        } else {
            return mPresentationSet;
        }
    }
}
