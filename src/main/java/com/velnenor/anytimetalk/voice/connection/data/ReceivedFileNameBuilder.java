package com.velnenor.anytimetalk.voice.connection.data;

import android.os.SystemClock;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;

/**
 * File name builder for received file
 *
 */
public class ReceivedFileNameBuilder {
    private static final String LOG_TAG = ReceivedFileNameBuilder.class.getSimpleName();
    private static final String RECEIVED_FILE_PREFIX = "received";
    private static final String FILE_NAME_SEPARATOR = ".";

    /**
     * The file name builder
     *
     * @param type data type
     * @param label label of the data
     * @return file name
     */
    public static String buildFileName(DataType type, String label) {
        // uptimeMillis makes names unique per call within one boot, e.g.
        // "received.AVATAR_SOUND.12345.label". A label containing "/" would add path segments to
        // the name.
        return RECEIVED_FILE_PREFIX + FILE_NAME_SEPARATOR +
                type + FILE_NAME_SEPARATOR +
                SystemClock.uptimeMillis() + FILE_NAME_SEPARATOR +
                label;
    }
}
