/*
 * A Parcelable carrying one dialog turn across the AIDL boundary. The superclass carries the
 * presentation list, the recipe function info, the recipe function state and the response
 * complexity. This class adds the sentence ID, the dialog state and a flag that pauses
 * recognition. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them: superclass data first, then the sentence ID, the dialog-state name and the flag. Changing
 * one side alone corrupts every later field.
 */
package com.draratro.csx.sagent.client.service.lib.presentation;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.client.aidl.PresentationListParcelable;
import com.draratro.csx.sagent.client.aidl.PresentationParcelable;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionInfo;
import com.draratro.csx.sagent.recipe.common.presentation.implement.RecipeFunctionStateInfo;
import com.draratro.csx.sagent.recipe.container.PresentationContainer;
import com.draratro.csx.sagent.recipe.core.DialogState;
import com.draratro.csx.sagent.util.common.ResponseComplexity;

import java.util.ArrayList;
import java.util.List;

/**
 * プレゼンテーションのうち以下の要素を保持する Parcelable
 * <p>
 * <ul>
 * <li>発話 ID</li>
 * <li>対話状態</li>
 * <li>{@link RecipeFunctionStateInfo}</li>
 * <li>{@link RecipeFunctionInfo}</li>
 * <li>{@link ResponseComplexity}</li>
 * </ul>
 *
 * @see PresentationListParcelable
 */
public final class DialogPresentationParcelable extends PresentationListParcelable {

    /**
     * 発話 ID
     */
    private final String mSentenceId;

    /**
     * 対話状態
     */
    private final DialogState mDialogState;

    /**
     * 音声認識休止指定
     */
    private final boolean mIsRecognitionInhibited;

    /**
     * constructor.
     *
     * @param presentationContainerList PresentationContainer のリスト
     * @param recipeFunctionInfo RecipeFunctionInfo
     * @param recipeFunctionStateInfo RecipeFunctionStateInfo
     * @param responseComplexity ResponseComplexity
     * @param sentenceId 発話 ID
     * @param dialogState 対話状態
     * @param isRecognitionInhibited 音声認識休止指定
     */
    public DialogPresentationParcelable(
            final List<PresentationContainer> presentationContainerList,
            final RecipeFunctionInfo recipeFunctionInfo,
            final RecipeFunctionStateInfo recipeFunctionStateInfo,
            final ResponseComplexity responseComplexity,
            final String sentenceId,
            final DialogState dialogState,
            final boolean isRecognitionInhibited) {

        // Containers are converted to PresentationParcelables before the superclass stores them.
        super(toPresentationParcelables(presentationContainerList), recipeFunctionInfo, recipeFunctionStateInfo,
                responseComplexity);
        this.mSentenceId = sentenceId;
        this.mDialogState = dialogState;
        this.mIsRecognitionInhibited = isRecognitionInhibited;
    }

    /**
     * constructor (for parcel).
     *
     * @param parcel parcel
     */
    protected DialogPresentationParcelable(final Parcel parcel) {
        // The superclass reads its fields first, matching the order in writeToParcel.
        super(parcel);
        this.mSentenceId = parcel.readString();
        // The enum travels by name, and valueOf throws IllegalArgumentException if the receiver
        // does not know that name.
        this.mDialogState = DialogState.valueOf(parcel.readString());
        // Written as 1 or 0. Any non-zero value is read back as true.
        this.mIsRecognitionInhibited = parcel.readInt() != 0;
    }

    private static List<PresentationParcelable> toPresentationParcelables(
            final List<PresentationContainer> presentationContainerList) {
        final List<PresentationParcelable> result = new ArrayList<PresentationParcelable>();
        // A null list produces an empty list rather than an error.
        if (presentationContainerList != null) {
            for (final PresentationContainer presentationContainer : presentationContainerList) {
                // Each container gives its class name and object to a new PresentationParcelable,
                // keeping the list order.
                result.add(new PresentationParcelable(presentationContainer.getClassName(),
                        presentationContainer.getObject()));
            }
        }

        return result;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        super.writeToParcel(out, flags);
        out.writeString(this.mSentenceId);
        // mDialogState must be non-null here, since name() is called on it.
        out.writeString(this.mDialogState.name());
        out.writeInt(this.mIsRecognitionInhibited ? 1 : 0);
    }

    /**
     * Returns the superclass value without change.
     */
    @Override
    public RecipeFunctionStateInfo getRecipeFunctionStateInfo() {
        return super.getRecipeFunctionStateInfo();
    }

    /**
     * 対話状態を取得する。
     *
     * @return 対話状態
     */
    public DialogState getDialogState() {
        return this.mDialogState;
    }

    @Override
    public RecipeFunctionInfo getRecipeFunction() {
        return super.getRecipeFunction();
    }

    @Override
    public ResponseComplexity getResponseComplexity() {
        return super.getResponseComplexity();
    }

    /**
     * Creator.
     */
    public static final Parcelable.Creator<DialogPresentationParcelable> CREATOR =
            new Parcelable.Creator<DialogPresentationParcelable>() {
                @Override
                public DialogPresentationParcelable createFromParcel(final Parcel in) {
                    // Rebuilds the object through the parcel constructor, so the read order there
                    // has to match what writeToParcel wrote.
                    return new DialogPresentationParcelable(in);
                }

                @Override
                public DialogPresentationParcelable[] newArray(final int size) {
                    return new DialogPresentationParcelable[size];
                }
            };
}
