/*
 * Moves MusicInfo data across binder as four strings (title, artist, album and extension): the
 * public constructor copies them out of a MusicInfo, writeToParcel writes them, the Creator reads
 * them back, and getMusicInfo builds a MusicInfo again from the copies.
 */
package com.draratro.csx.sagent.client.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.csx.sagent.util.mplayer.MusicInfo;

public final class MusicInfoParcelable implements Parcelable {

    private String mTitleText = "";

    private String mArtistText = "";

    private String mAlbumText = "";

    private String mExtention = "";

    private MusicInfoParcelable(Parcel in) {
        readFromParcel(in);
    }

    /**
     * A null info throws NullPointerException, and the empty-string field defaults are replaced by
     * whatever the getters return.
     */
    public MusicInfoParcelable(MusicInfo info) {
        mTitleText = info.getTitle();
        mArtistText = info.getArtist();
        mAlbumText = info.getAlbum();
        mExtention = info.getExtension();
    }

    public static final Parcelable.Creator<MusicInfoParcelable> CREATOR =
    new Parcelable.Creator<MusicInfoParcelable>() {

        public MusicInfoParcelable createFromParcel(Parcel source) {
            return new MusicInfoParcelable(source);
        }

        public MusicInfoParcelable[] newArray(int size) {
            return new MusicInfoParcelable[size];
        }
    };

    /**
     * Must stay in the same order as writeToParcel, or title, artist, album and extension end up
     * in the wrong fields.
     */
    private void readFromParcel(Parcel in) {
        mTitleText = in.readString();
        mArtistText = in.readString();
        mAlbumText = in.readString();
        mExtention = in.readString();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a new MusicInfo on every call, so changes made to a returned object never reach this
     * parcelable.
     */
    public MusicInfo getMusicInfo() {
        return new MusicInfo(mTitleText, mArtistText, mAlbumText, mExtention);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mTitleText);
        out.writeString(mArtistText);
        out.writeString(mAlbumText);
        out.writeString(mExtention);
    }
}
