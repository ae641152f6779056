package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.communication.NotifiedMsgItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable list of notified messages; each item travels as a {@link JsonParcelable}.
 */
public final class NotifiedMsgListParcelable implements Parcelable {

    private List<NotifiedMsgItem> mItems;

    /**
     * @param items the notified messages, may be null
     */
    public NotifiedMsgListParcelable(final List<NotifiedMsgItem> items) {
        mItems = items;
    }

    private NotifiedMsgListParcelable(final Parcel in) {
        final int size = in.readInt();
        if (size >= 0) {
            mItems = new ArrayList<NotifiedMsgItem>(size);
            for (int i = 0; i < size; i++) {
                final JsonParcelable item = JsonParcelable.CREATOR.createFromParcel(in);
                mItems.add(item.<NotifiedMsgItem>getObject());
            }
        }
    }

    public static final Parcelable.Creator<NotifiedMsgListParcelable> CREATOR =
            new Parcelable.Creator<NotifiedMsgListParcelable>() {

        @Override
        public NotifiedMsgListParcelable createFromParcel(final Parcel source) {
            return new NotifiedMsgListParcelable(source);
        }

        @Override
        public NotifiedMsgListParcelable[] newArray(final int size) {
            return new NotifiedMsgListParcelable[size];
        }
    };

    /**
     * Returns the notified messages.
     *
     * @return the list, or null if none was given
     */
    public List<NotifiedMsgItem> getNotifiedMsgList() {
        return mItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        if (mItems == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(mItems.size());
        for (final NotifiedMsgItem item : mItems) {
            new JsonParcelable(item).writeToParcel(dest, flags);
        }
    }
}
