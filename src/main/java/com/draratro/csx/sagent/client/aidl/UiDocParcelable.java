/*
 * A Parcelable type whose parcel handling lives entirely in JsonParcelableBase. It adds only a
 * CREATOR that builds instances through the base class's Parcel constructor and makes arrays typed
 * as UiDocParcelable[].
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public final class UiDocParcelable extends JsonParcelableBase {

    public static final Parcelable.Creator<UiDocParcelable> CREATOR = new Parcelable.Creator<UiDocParcelable>() {
        public UiDocParcelable createFromParcel(Parcel source) {
            return new UiDocParcelable(source);
        }

        public UiDocParcelable[] newArray(int size) {
            return new UiDocParcelable[size];
        }
    };

    private UiDocParcelable(Parcel p) {
        super(p);
    }
}
