/*
 * Flattens one ComponentConfigItem into a type value, an id code and three version ints so that it
 * can travel in a Parcel. ComponentConfigParcelable writes these objects as a typed list. An
 * absent version is encoded as -1, and no method here converts back to a ComponentConfigItem.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.component_config.ComponentConfigItem;

/**
 * Parcelable wrapper class of {@link ComponentConfigItem} class.
 */
final class ComponentConfigItemParcelable implements Parcelable {

    private int type;

    private String mName;

    /**
     * -1 means the item had no support version; the two other version fields follow the same rule.
     */
    private int supportVersion;

    private int presentationVersion;

    private int reverseInvokerVersion;

    /**
     * Reads in the exact order that writeToParcel writes: int, string, int, int, int.
     */
    private void readFromParcel(final Parcel in) {
        type = in.readInt();
        mName = in.readString();
        supportVersion = in.readInt();
        presentationVersion = in.readInt();
        reverseInvokerVersion = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(type);
        dest.writeString(mName);
        dest.writeInt(supportVersion);
        dest.writeInt(presentationVersion);
        dest.writeInt(reverseInvokerVersion);
    }

    /**
     * The constructor of {@link ComponentConfigItemParcelable}.
     * A missing version is stored as -1.
     *
     * @param item The component configuration item which is wrapped by
     *             {@link ComponentConfigItemParcelable}.
     */
    public ComponentConfigItemParcelable(final ComponentConfigItem item) {
        type = item.getType().getValue();
        // mName holds the code of the item's id.
        mName = item.getId().getCode();
        Integer supportVersion = item.getSupportVersion();
        // For example, a support version of 3 is stored as 3, and a null support version is stored
        // as -1.
        this.supportVersion = supportVersion == null ? -1
                : supportVersion.intValue();
        Integer presentationVersion = item.getPresentationVersion();
        this.presentationVersion = presentationVersion == null ? -1
                : presentationVersion.intValue();
        Integer reverseInvokerVersion = item.getReverseInvokerVersion();
        this.reverseInvokerVersion = reverseInvokerVersion == null ? -1
                : reverseInvokerVersion.intValue();
    }

    public static final Parcelable.Creator<ComponentConfigItemParcelable> CREATOR
            = new Parcelable.Creator<ComponentConfigItemParcelable>() {

        @Override
        public ComponentConfigItemParcelable createFromParcel(final Parcel in) {
            return new ComponentConfigItemParcelable(in);
        }

        @Override
        public ComponentConfigItemParcelable[] newArray(final int size) {
            return new ComponentConfigItemParcelable[size];
        }
    };

    private ComponentConfigItemParcelable(final Parcel in) {
        readFromParcel(in);
    }
}
