/*
 * Gives JsonParcelableBase a concrete type with a Creator, so a class name and JSON text pair can
 * be sent over binder and rebuilt as a JsonParcelable on the receiving side.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class JsonParcelable extends JsonParcelableBase {
    public JsonParcelable() {
        super();
    }

    private JsonParcelable(Parcel in) {
        super(in);
    }

    public JsonParcelable(Object o) {
        super(o);
    }

    public static final Parcelable.Creator<JsonParcelable> CREATOR = new Parcelable.Creator<JsonParcelable>() {

        public JsonParcelable createFromParcel(Parcel source) {
            return new JsonParcelable(source);
        }

        public JsonParcelable[] newArray(int size) {
            return new JsonParcelable[size];
        }
    };
}
