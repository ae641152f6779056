package jp.co.draratro.agent.client.model.dialog.dialog_conduct;

import android.support.annotation.NonNull;

import com.google.common.base.MoreObjects;

/**
 * Parameter holder for interaction recipe.
 */
public class InteractionRecipeParams {

    /**
     * ID of interaction which associated with this recipe.
     */
    private final String mInteractionId;

    /**
     * Constructor.
     *
     * @param interactionId ID of interaction which associated with this recipe.
     */
    public InteractionRecipeParams(@NonNull String interactionId) {
        // The id is stored as given; no null check is made here despite the annotation.
        mInteractionId = interactionId;
    }

    /**
     * Gets ID of interaction which associated with this recipe.
     *
     * @return Interaction ID.
     */
    public String getInteractionId() {
        return mInteractionId;
    }

    @NonNull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(InteractionRecipeParams.class)
                .add("mInteractionId", mInteractionId)
                .toString();
    }
}
