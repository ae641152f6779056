/*
 * Turns an ExecutionContext into plain data that can cross a Parcel: its ID as a string, the
 * function name, a filtered copy of the parameters, and the action name. The context constructor
 * builds this snapshot once. writeToParcel and the Parcel constructor then move the four fields in
 * one fixed order, and the getters expose them without allowing changes.
 */
package com.velnenor.agent.egfw.plugin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.velnenor.agent.egfw.spi.module.ExecutionContext;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExecutionContextParcel implements Parcelable {

    private final String contextId;

    private final String functionName;

    private final Map<String, Object> mParameters = new HashMap<>();

    private final String mActionName;

    protected ExecutionContextParcel(Parcel in) {
        contextId = in.readString();
        functionName = in.readString();
        // Entries are added to the map that already exists, and this class's loader is used to
        // instantiate any Parcelable values found in it.
        in.readMap(mParameters, this.getClass().getClassLoader());
        mActionName = in.readString();
    }

    public static final Creator<ExecutionContextParcel> CREATOR = new Creator<ExecutionContextParcel>() {
        @Override
        public ExecutionContextParcel createFromParcel(Parcel parcel) {
            return new ExecutionContextParcel(parcel);
        }

        @Override
        public ExecutionContextParcel[] newArray(int size) {
            return new ExecutionContextParcel[size];
        }


    };

    public ExecutionContextParcel(ExecutionContext context) {
        // The ID's toString result is taken directly, so getID must not return null here.
        contextId = context.getID().toString();
        functionName = context.getFunctionName();
        // Values of any other type are dropped without notice, so the copy may have fewer keys
        // than the source, and a null source leaves the map empty.
        copyParameters(context.getParameters(), mParameters);
        mActionName = context.getActionName();
    }

    /*
     * Copies only null, Serializable or Parcelable values, so the map can be parcelled.
     */
    private <V> void copyParameters(Map<String, V> source, Map<String, Object> copy) {
        if (source != null) {
            for (Map.Entry<String, V> entry : source.entrySet()) {
                String key = entry.getKey();
                V val = entry.getValue();
                if (val == null || val instanceof Serializable || val instanceof Parcelable) {
                    copy.put(key, val);
                }
            }
        }
    }

    public String getContextId() {
        return contextId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getActionName() {
        return mActionName;
    }

    /*
     * Returns the function name.
     */
    public String getFunctionName() {
        return functionName;
    }

    public Map<String, Object> getParameters() {
        // Callers get a read-only view, so they cannot change what writeToParcel will later write.
        return Collections.unmodifiableMap(mParameters);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contextId);
        dest.writeString(functionName);
        dest.writeMap(mParameters);
        // This write order must stay in step with the read order in the Parcel constructor, or the
        // fields would be read back into the wrong places.
        dest.writeString(mActionName);
    }
}
