package com.velnenor.anytimetalk.voice.connection.data;

import android.net.Uri;

import com.velnenor.anytimetalk.voice.avatarsound.AvatarSoundReceiveDataInfo;
import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;
import com.velnenor.anytimetalk.voice.util.Log;

import java.io.File;

/**
 * The received Data information
 *
 */
public abstract class ReceivedDataInfo {

    private static final String LOG_TAG = ReceivedDataInfo.class.getSimpleName();
    /* Data URI */
    public final Uri uri;
    /* Received data */
    public final File receivedData;
    /* Data type */
    public final DataType dataType;

    /**
     * Exactly one of uri and receivedData is set by each constructor; the other is null.
     */
    protected ReceivedDataInfo(DataType type, Uri uri) {
        dataType = type;
        receivedData = null;
        this.uri = uri;
    }

    protected ReceivedDataInfo(DataType type, File data) {
        dataType = type;
        receivedData = data;
        this.uri = null;
    }

    /**
     * Create new ReceivedDataInfo instance
     *
     * @param keyLabel label of the data
     * @param uri URI of the data
     * @return the ReceivedDataInfo instance
     */
    public static ReceivedDataInfo createInstance(String keyLabel, Uri uri) {
        Log.d(LOG_TAG, "createInstance: keyLabel=" + keyLabel);

        // Create new instance based on the data type found in the label
        DataType type = LabelParser.getDataType(keyLabel);
        ReceivedDataInfo receivedDataInfo;
        switch (type) {
            case AVATAR_SOUND:
                receivedDataInfo = new AvatarSoundReceiveDataInfo(uri);
                break;
            default:
                receivedDataInfo = null;
                break;
        }

        return receivedDataInfo;
    }

    /**
     * Create new ReceivedDataInfo instance
     *
     * @param keyLabel label of the data
     * @param data attached data
     * @return the ReceivedDataInfo instance
     */
    public static ReceivedDataInfo createInstance(String keyLabel, File data) {
        Log.d(LOG_TAG, "createInstance: keyLabel=" + keyLabel);

        // Create new instance based on the data type found in the label
        DataType type = LabelParser.getDataType(keyLabel);
        ReceivedDataInfo receivedDataInfo;
        switch (type) {
            case AVATAR_SOUND:
                receivedDataInfo = new AvatarSoundReceiveDataInfo(data);
                break;
            default:
                receivedDataInfo = null;
                break;
        }

        return receivedDataInfo;
    }

    /**
     * Delete the received data
     *
     * @return result true...success false...failure
     */
    public boolean delete() {
        // Delete the file
        return receivedData == null || receivedData.delete();
    }

    /**
     * @return the data path
     */
    public String getDataString() {
        if (receivedData != null) {
            return receivedData.getAbsolutePath();
        } else if (uri != null) {
            return uri.toString();
        } else {
            Log.w(LOG_TAG, "getDataString: Invalid data state");
            // Returns an empty string rather than null when neither source is set.
            return "";
        }
    }
}
