/*
 * Carries an optional exception through a Parcel. A leading int flag of 1 is followed by the
 * serialized exception, while 0 alone means there is no exception. The Parcel constructor reads
 * back in that same order.
 */
package com.velnenor.agent.egfw.plugin.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ExceptionParcel<E extends Exception> implements Parcelable {

    private final E exception;

    protected ExceptionParcel(Parcel in) {
        // The flag from writeToParcel decides whether a serialized exception follows, and a flag
        // of 0 leaves the field null so hasException reports false.
        exception = in.readInt() == 1 ? (E) in.readSerializable() : null;
    }

    public static final Creator<ExceptionParcel> CREATOR = new Creator<ExceptionParcel>() {
        @Override
        public ExceptionParcel createFromParcel(Parcel parcel) {
            return new ExceptionParcel(parcel);
        }

        @Override
        public ExceptionParcel[] newArray(int size) {
            return new ExceptionParcel[size];
        }


    };

    public ExceptionParcel(E e) {
        exception = e;
    }

    public boolean hasException() {
        return exception != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public E getException() {
        return exception;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (hasException()) {
            dest.writeInt(1);
            dest.writeSerializable(exception);
        } else {
            dest.writeInt(0);
        }
    }
}
