/*
 * Describes a text source that is either inline content or a file path with an encoding. The three
 * strings cross a Parcel in path, encoding, content order. openReader turns the source into a
 * Reader when it is needed.
 */
package com.velnenor.agent.egfw.plugin.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

public class TextSourceParcel implements Parcelable {
    private final String mPath;

    private final String encoding;

    private final String content;

    protected TextSourceParcel(Parcel in) {
        mPath = in.readString();
        encoding = in.readString();
        content = in.readString();
    }

    public static final Creator<TextSourceParcel> CREATOR = new Creator<TextSourceParcel>() {
        @Override
        public TextSourceParcel createFromParcel(Parcel parcel) {
            return new TextSourceParcel(parcel);
        }

        @Override
        public TextSourceParcel[] newArray(int size) {
            return new TextSourceParcel[size];
        }


    };

    public TextSourceParcel(String path, String encoding, String content) {
        this.mPath = path;
        this.encoding = encoding;
        this.content = content;
    }

    /**
     * Non-null content always wins, even if a path is also set. Otherwise the file at mPath is
     * opened with the encoding, so a missing file or unknown encoding fails here rather than at
     * construction. The caller must close the returned reader.
     */
    public Reader openReader() throws FileNotFoundException, UnsupportedEncodingException {
        return content != null ? new StringReader(content)
                : new InputStreamReader(new FileInputStream(mPath), encoding);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(encoding);
        dest.writeString(content);
    }
}
