/*
 * Turns a Parcelable into a Base64 string of its marshalled Parcel bytes and rebuilds it by
 * calling createFromParcel on the class's public static CREATOR. Both methods recycle the Parcel
 * they obtain. Any failure while rebuilding is wrapped into IllegalArgumentException.
 */
package com.velnenor.aa.s3lib;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ParcelUtils {
    public static String parcelableToString(Parcelable parcelable) {
        Parcel p = Parcel.obtain();
        parcelable.writeToParcel(p, 0);
        byte[] data = p.marshall();
        p.recycle();
        return Base64.encodeToString(data, 0);
    }

    public static <T extends Parcelable> T stringToParcelable(Class<T> cls, String parcelableString) {
        byte[] data = Base64.decode(parcelableString, 0);
        Parcel p = Parcel.obtain();
        try {
            p.unmarshall(data, 0, data.length);
            // unmarshall leaves the read position at the end of the data, so it must be rewound
            // before the creator reads.
            p.setDataPosition(0);
            Field creatorField = cls.getField("CREATOR");
            Object creator = creatorField.get(null);
            Method createMethod = creator.getClass().getMethod("createFromParcel", new Class[] {Parcel.class});
            return cls.cast(createMethod.invoke(creator, p));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        } finally {
            p.recycle();
        }
    }
}
