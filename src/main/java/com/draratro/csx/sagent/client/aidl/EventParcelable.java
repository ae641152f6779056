/*
 * A JSON-carrying parcelable whose wire format is entirely inherited: the Creator hands the parcel
 * to the JsonParcelableBase constructor, which reads back the class name and JSON text.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class EventParcelable extends JsonParcelable {

    private EventParcelable(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<EventParcelable> CREATOR =
                    new Parcelable.Creator<EventParcelable>() {
        @Override
        public EventParcelable createFromParcel(Parcel source) {
            return new EventParcelable(source);
        }

        @Override
        public EventParcelable[] newArray(int size) {
            return new EventParcelable[size];
        }
    };
}
