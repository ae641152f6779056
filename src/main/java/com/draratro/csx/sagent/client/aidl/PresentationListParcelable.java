package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.recipe.common.presentation.Presentation;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable of a list of presentations together with the recipe function, its state and the
 * response complexity. The info objects travel as {@link JsonParcelable}s, the complexity as its
 * enum name. Subclasses append their fields after these.
 */
public abstract class PresentationListParcelable implements Parcelable {

    private final List<PresentationParcelable> mPresentations;

    private final RecipeFunctionInfo mRecipeFunctionInfo;

    private final RecipeFunctionStateInfo mRecipeFunctionStateInfo;

    private final ResponseComplexity mResponseComplexity;

    /**
     * @param presentations the presentations
     * @param recipeFunctionInfo the recipe function
     * @param recipeFunctionStateInfo the recipe function state
     * @param responseComplexity the response complexity
     */
    protected PresentationListParcelable(final List<PresentationParcelable> presentations,
            final RecipeFunctionInfo recipeFunctionInfo,
            final RecipeFunctionStateInfo recipeFunctionStateInfo,
            final ResponseComplexity responseComplexity) {
        mPresentations = presentations;
        mRecipeFunctionInfo = recipeFunctionInfo;
        mRecipeFunctionStateInfo = recipeFunctionStateInfo;
        mResponseComplexity = responseComplexity;
    }

    /**
     * Reads the fields in the order {@link #writeToParcel} writes them.
     *
     * @param in the parcel
     */
    protected PresentationListParcelable(final Parcel in) {
        mPresentations = new ArrayList<PresentationParcelable>();
        in.readTypedList(mPresentations, PresentationParcelable.CREATOR);
        mRecipeFunctionInfo = JsonParcelable.CREATOR.createFromParcel(in).getObject();
        mRecipeFunctionStateInfo = JsonParcelable.CREATOR.createFromParcel(in).getObject();
        final String complexity = in.readString();
        mResponseComplexity = complexity == null ? null : ResponseComplexity.valueOf(complexity);
    }

    /**
     * Returns the presentations, rebuilt from their parcelables.
     *
     * @return the presentations
     */
    public List<Presentation> getPresentations() {
        final List<Presentation> result = new ArrayList<Presentation>();
        for (final PresentationParcelable p : mPresentations) {
            result.add(p.getPresentation());
        }
        return result;
    }

    /**
     * @return the recipe function
     */
    public RecipeFunctionInfo getRecipeFunction() {
        return mRecipeFunctionInfo;
    }

    /**
     * @return the recipe function state
     */
    public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
        return mRecipeFunctionStateInfo;
    }

    /**
     * @return the response complexity
     */
    public ResponseComplexity getResponseComplexity() {
        return mResponseComplexity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeTypedList(mPresentations);
        new JsonParcelable(mRecipeFunctionInfo).writeToParcel(out, flags);
        new JsonParcelable(mRecipeFunctionStateInfo).writeToParcel(out, flags);
        out.writeString(mResponseComplexity == null ? null : mResponseComplexity.name());
    }
}
