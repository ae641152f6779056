package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.draratro.csx.sagent.recipe.common.presentation.Presentation;

/**
 * Parcelable of one presentation: its class name and its Gson JSON, as a
 * {@link com.draratro.csx.sagent.recipe.container.PresentationContainer} holds them.
 */
public final class PresentationParcelable implements Parcelable {

    private final String mClassName;

    private final String mObject;

    /**
     * @param className class name of the presentation
     * @param object the presentation as Gson JSON
     */
    public PresentationParcelable(final String className, final String object) {
        mClassName = className;
        mObject = object;
    }

    private PresentationParcelable(final Parcel in) {
        mClassName = in.readString();
        mObject = in.readString();
    }

    public static final Parcelable.Creator<PresentationParcelable> CREATOR =
            new Parcelable.Creator<PresentationParcelable>() {

        @Override
        public PresentationParcelable createFromParcel(final Parcel source) {
            return new PresentationParcelable(source);
        }

        @Override
        public PresentationParcelable[] newArray(final int size) {
            return new PresentationParcelable[size];
        }
    };

    /**
     * Rebuilds the presentation from its class name and JSON.
     *
     * @return the presentation
     * @throws IllegalStateException if the class is not found
     */
    public Presentation getPresentation() {
        try {
            final Class<?> cls = Class.forName(mClassName, true, PresentationParcelable.class.getClassLoader());
            return (Presentation) new Gson().fromJson(mObject, cls);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Presentation class not found: " + mClassName, e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mClassName);
        dest.writeString(mObject);
    }
}
