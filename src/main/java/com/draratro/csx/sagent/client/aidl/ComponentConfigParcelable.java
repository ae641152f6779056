/*
 * Carries a list of component configuration items across a Parcel. Each ComponentConfigItem is
 * wrapped in a ComponentConfigItemParcelable, and the wrappers are written as a typed list. The
 * sender builds an empty instance and calls setConfigItems. The receiver gets its instance from
 * CREATOR, which rebuilds the list with ComponentConfigItemParcelable.CREATOR.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;
import com.draratro.csx.sagent.util.component_config.ComponentConfigItemList;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable wrapper class of a component configuration item list.
 */
public final class ComponentConfigParcelable implements Parcelable {

    /**
     * Starts empty, so writing before setConfigItems sends a list of length zero.
     */
    private List<ComponentConfigItemParcelable> items = new ArrayList<ComponentConfigItemParcelable>();

    @Override
    public int describeContents() {
        return 0;
    }

    protected void readFromParcel(final Parcel in) {
        // Replaces the current list with a new one, built element by element through the item
        // CREATOR.
        items = in.createTypedArrayList(ComponentConfigItemParcelable.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<ComponentConfigParcelable> CREATOR
    		= new Parcelable.Creator<ComponentConfigParcelable>() {

        @Override
        public ComponentConfigParcelable createFromParcel(final Parcel in) {
            return new ComponentConfigParcelable(in);
        }

        @Override
        public ComponentConfigParcelable[] newArray(final int size) {
            return new ComponentConfigParcelable[size];
        }
    };

    public ComponentConfigParcelable() {
    }

    /**
     * Set the component configuration list.
     *
     * @param componentConfigItems The constructed component configuration items.
     */
    public void setConfigItems(ComponentConfigItemList componentConfigItems) {
        // Each call builds a fresh list, so earlier items are dropped, not appended to.
        items = new ArrayList<ComponentConfigItemParcelable>();
        for (ComponentConfigItem i : componentConfigItems) {
            ComponentConfigItemParcelable wrapper = new ComponentConfigItemParcelable(i);
            items.add(wrapper);
        }
    }

    private ComponentConfigParcelable(final Parcel in) {
        readFromParcel(in);
    }
}
