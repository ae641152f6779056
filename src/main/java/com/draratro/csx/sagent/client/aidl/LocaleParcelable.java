/*
 * Sends a Locale over binder as its language, country and variant strings: setLocale splits a
 * Locale into those three fields, writeToParcel writes them in that order, and readFromParcel
 * reads them back in the same order.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Wrapper class for {@link Locale} class
 */
public final class LocaleParcelable implements Parcelable {

    private String mLanguage;

    private String mCountry;

    private String mVariant;

    public LocaleParcelable() {
        // Starts from Locale.ROOT, so a default instance has empty language, country and variant
        // strings rather than null fields.
        setLocale(Locale.ROOT);
    }

    private LocaleParcelable(Parcel in) {
        readFromParcel(in);
    }

    public static final Parcelable.Creator<LocaleParcelable> CREATOR = new Parcelable.Creator<LocaleParcelable>() {

        public LocaleParcelable createFromParcel(Parcel source) {
            return new LocaleParcelable(source);
        }

        public LocaleParcelable[] newArray(int size) {
            return new LocaleParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    protected void readFromParcel(Parcel in) {
        mLanguage = in.readString();
        mCountry = in.readString();
        mVariant = in.readString();
    }

    /**
     * A null value throws NullPointerException at the first getter.
     */
    public void setLocale(Locale value) {
        mLanguage = value.getLanguage();
        mCountry = value.getCountry();
        mVariant = value.getVariant();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mLanguage);
        out.writeString(mCountry);
        out.writeString(mVariant);
    }
}
