/*
 * Carries one BaseTapSettings object inside a fragment argument Bundle by writing it as a single
 * Parcel value and reading it back with the BaseTapSettings class loader.
 */
package com.velnenor.hostapp.xea20.activities.fragments.key;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.hostapp.xea20.settings.BaseTapSettings;

public class KeyBehaviorFragmentArg implements Parcelable {

    public static final Creator<KeyBehaviorFragmentArg> CREATOR = new Creator<KeyBehaviorFragmentArg>() {
        @Override
        public KeyBehaviorFragmentArg createFromParcel(Parcel in) {
            return new KeyBehaviorFragmentArg(in);
        }

        @Override
        public KeyBehaviorFragmentArg[] newArray(int size) {
            return new KeyBehaviorFragmentArg[size];
        }
    };

    BaseTapSettings mSettings;

    public KeyBehaviorFragmentArg(BaseTapSettings settings) {
        mSettings = settings;
    }

    private KeyBehaviorFragmentArg(Parcel in) {
        // Reads back the one value written by writeToParcel, so the two methods must stay in step.
        mSettings = (BaseTapSettings) in.readValue(BaseTapSettings.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The settings object must be of a type Parcel.writeValue accepts, or writing fails at
        // runtime.
        dest.writeValue(mSettings);
    }
}
