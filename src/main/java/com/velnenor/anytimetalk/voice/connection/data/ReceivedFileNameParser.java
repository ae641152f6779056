/*
 * Reads the data type encoded in a received file name. The name is split on literal dots and must
 * give at least four parts. The second part is then looked up as a
 * DataConnectionController.DataType constant name. Too few parts, or no matching constant, logs a
 * warning and gives UNKNOWN.
 */
package com.velnenor.anytimetalk.voice.connection.data;

import com.velnenor.anytimetalk.voice.util.Log;

import java.util.regex.PatternSyntaxException;

public class ReceivedFileNameParser {

    private static final String LOG_TAG = ReceivedFileNameParser.class.getSimpleName();

    /**
     * This is a regular expression for split; the escape makes it match a literal dot rather than
     * any character.
     */
    private static final String FILE_NAME_SEPARATOR = "\\.";
    private static final int FILE_NAME_ELEMENT_INDEX_COMMON_PREFIX = 0;
    private static final int FILE_NAME_ELEMENT_INDEX_INDEX_DATA_TYPE = 1;
    private static final int FILE_NAME_ELEMENT_INDEX_DATE = 2;
    private static final int FILE_NAME_ELEMENT_INDEX_EXTENSION = 3;
    private static final int FILE_NAME_ELEMENT_INDEX_COUNT = 4;

    public static DataConnectionController.DataType getDataType(String fileName) {
        DataConnectionController.DataType dataType = DataConnectionController.DataType.UNKNOWN;
        String[] fileNameElements = extractLabel(fileName);
        if (fileNameElements != null) {
            try {
                // valueOf needs an exact, case-sensitive name; for "a.b.c.d" it looks up "b".
                dataType = DataConnectionController.DataType.valueOf(fileNameElements[FILE_NAME_ELEMENT_INDEX_INDEX_DATA_TYPE]);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "getDataType: " + e.toString());
            }
        }
        return dataType;
    }

    private static String[] extractLabel(String fileName) {
        String[] fileNameElements = null;
        try {
            fileNameElements = fileName.split(FILE_NAME_SEPARATOR);
            // split drops trailing empty strings, so "a.b.." gives two parts and is rejected.
            // fileName must not be null, because the NullPointerException that split then throws
            // is not caught.
            if (fileNameElements.length >= FILE_NAME_ELEMENT_INDEX_COUNT) {
                return fileNameElements;
            }
            Log.w(LOG_TAG, "extractLabel: format error(" + fileName + ")");
        } catch (PatternSyntaxException e) {
            Log.w(LOG_TAG, "extractLabel: " + e.toString());
        }
        return null;
    }

}
