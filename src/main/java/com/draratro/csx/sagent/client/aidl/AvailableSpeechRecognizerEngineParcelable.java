/*
 * Carries a RecognizerEngineSet across a Parcel by flattening its engines into an int array of
 * engine values and rebuilding the set on read. The public constructor wraps an existing non-null
 * set, while CREATOR builds an instance through the private Parcel constructor, which calls
 * readFromParcel.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.client.engine.RecognizerEngineSet;
import com.draratro.csx.sagent.client.engine.RecognizerEngineSet.RecognizerEngine;

/**
 * AvailableSpeechRecognizerEngineParcelable
 */
public class AvailableSpeechRecognizerEngineParcelable implements Parcelable{
	private RecognizerEngineSet engines;

    public AvailableSpeechRecognizerEngineParcelable(RecognizerEngineSet engines) {
        this.engines = Preconditions.checkNotNull(engines);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void readFromParcel(Parcel in) {
        // Unknown ints become GOOGLE through fromValue. An empty array fails the
        // RecognizerEngineSet length > 0 check.
        RecognizerEngine[] engineArray = RecognizerEngine.fromValues(in.createIntArray());
        engines = new RecognizerEngineSet(engineArray);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Engine order is kept, so [NUANCE, GOOGLE] is written as [1, 0] and read back in that
        // order.
        dest.writeIntArray(RecognizerEngine.toValues(engines.getEngines()));
    }

    public static final Parcelable.Creator<AvailableSpeechRecognizerEngineParcelable> CREATOR
    		= new Parcelable.Creator<AvailableSpeechRecognizerEngineParcelable>() {

        @Override
        public AvailableSpeechRecognizerEngineParcelable createFromParcel(
                Parcel in) {
            return new AvailableSpeechRecognizerEngineParcelable(in);
        }

        @Override
        public AvailableSpeechRecognizerEngineParcelable[] newArray(int size) {
            return new AvailableSpeechRecognizerEngineParcelable[size];
        }
    };

    private AvailableSpeechRecognizerEngineParcelable(Parcel in) {
        readFromParcel(in);
    }
}
