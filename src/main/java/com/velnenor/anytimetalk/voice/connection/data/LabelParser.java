package com.velnenor.anytimetalk.voice.connection.data;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;
import com.velnenor.anytimetalk.voice.util.Log;

import java.util.regex.PatternSyntaxException;

/**
 * Data Channel label parser base
 * @param <T> Data information at label creation
 * @param <U> Data format
 * @param <V> Attached Data information
 */
public abstract class LabelParser<T, U, V> {

    private static final String LOG_TAG = LabelParser.class.getSimpleName();
    private static final String LABEL_SEPARATOR = ":";

    // The order of the label elements are defined as below
    private static final int LABEL_ELEMENT_COUNT = 7;
    private static final int LABEL_ELEMENT_INDEX_DATA_TYPE = 0;
    private static final int LABEL_ELEMENT_INDEX_SIMPLE_LABEL = 1;
    private static final int LABEL_ELEMENT_INDEX_DATE = 2;
    private static final int LABEL_ELEMENT_INDEX_SRC_PEER_ID = 3;
    private static final int LABEL_ELEMENT_INDEX_DEST_PEER_ID = 4;
    private static final int LABEL_ELEMENT_INDEX_DATA_FORMAT = 5;
    private static final int LABEL_ELEMENT_INDEX_ADDITIONAL_INFO = 6;

    /**
     * @param label data label
     * @return additional information
     */
    public abstract V parseAdditionalInfo(String label);

    /**
     * @param label data label
     * @return data format
     */
    public abstract U parseDataFormat(String label);

    /**
     * Get additional information from the label
     *
     * @param label label of the data to be sent
     * @return additional information
     */
    public static String getAdditionalInfo(String label) {
        String[] labelElements = splitLabel(label);
        if (labelElements != null) {
            if (labelElements.length < LABEL_ELEMENT_COUNT) {
                Log.w(LOG_TAG, "getAdditionalInfo: format error(" + label + ")");
                return null;
            }
            return labelElements[LABEL_ELEMENT_INDEX_ADDITIONAL_INFO];
        } else {
            return null;
        }
    }

    /**
     * Get data format from the label
     *
     * @param label label of the data
     * @return data format
     */
    public static String getDataFormat(String label) {
        String[] labelElements = splitLabel(label);
        if (labelElements != null) {
            // Six fields are enough to reach index 5, so a label without the additional-info field
            // still yields its format.
            if (labelElements.length < LABEL_ELEMENT_COUNT - 1) {
                Log.w(LOG_TAG, "getDataFormat: format error(" + label + ")");
                return null;
            }
            return labelElements[LABEL_ELEMENT_INDEX_DATA_FORMAT];
        } else {
            return null;
        }
    }

    /**
     * Get data type from the label
     *
     * @param label label of the data
     * @return data type
     */
    public static DataType getDataType(String label) {
        DataType type = DataType.UNKNOWN;
        String[] labelElements = splitLabel(label);
        if (labelElements != null) {
            // String.split always returns at least one element, so this branch never runs; an
            // unknown or empty first field falls to UNKNOWN via valueOf instead.
            if (labelElements.length < 1) {
                Log.w(LOG_TAG, "getDataType: format error(" + label + ")");
                return type;
            }
            try {
                type = DataType.valueOf(labelElements[LABEL_ELEMENT_INDEX_DATA_TYPE]);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "getDataType: " + e.toString());
                return type;
            }
        }
        return type;
    }

    /**
     * Get keyLabel from the label
     *
     * @param label label of the data to be sent
     * @return keyLabel
     */
    public static String getKeyLabel(String label) {
        String[] labelElements = splitLabel(label);
        if (labelElements != null) {
            // A keyLabel alone has exactly four fields, so both keyLabels and full labels pass
            // this check.
            if (labelElements.length < 4) {
                Log.w(LOG_TAG, "getKeyLabel: format error(" + label + ")");
                return null;
            }
            StringBuilder keyLabelBuilder = new StringBuilder()
                    .append(labelElements[LABEL_ELEMENT_INDEX_DATA_TYPE])
                    .append(LABEL_SEPARATOR)
                    .append(labelElements[LABEL_ELEMENT_INDEX_SIMPLE_LABEL])
                    .append(LABEL_SEPARATOR)
                    .append(labelElements[LABEL_ELEMENT_INDEX_DATE])
                    .append(LABEL_SEPARATOR)
                    .append(labelElements[LABEL_ELEMENT_INDEX_SRC_PEER_ID]);
            return keyLabelBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Get simple label from the label
     *
     * @param label label of the data to be sent
     * @return simple label
     */
    public static String getSimpleLabel(String label) {
        String[] labelElements = splitLabel(label);
        if (labelElements != null) {
            if (labelElements.length < 2) {
                Log.w(LOG_TAG, "getSimpleLabel: format error(" + label + ")");
                return null;
            }
            return labelElements[LABEL_ELEMENT_INDEX_SIMPLE_LABEL];
        } else {
            return null;
        }
    }

    /**
     * @return simple label
     */
    public abstract T parseSimpleLabel(String label);

    /**
     * Get source peer id from the label
     *
     * @param label label of the data to be sent
     * @return source peer id
     */
    public static String getSrcPeerId(String label) {
        String[] labelElements = splitLabel(label);
        if (labelElements != null) {
            if (labelElements.length < 4) {
                Log.w(LOG_TAG, "getSrcPeerId: format error(" + label + ")");
                return null;
            }
            try {
                return labelElements[LABEL_ELEMENT_INDEX_SRC_PEER_ID];
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "getSrcPeerId: " + e.toString());
                return null;
            }
        }
        return null;
    }

    /**
     * Split label
     *
     * @param label label of the data
     * @return the result of splitting the label
     */
    private static String[] splitLabel(String label) {
        String[] labelElements = null;
        try {
            // The limit of -1 keeps trailing empty fields, so "A:b:c:d:" splits into five elements
            // rather than four. A null label throws NullPointerException, which is not caught
            // here.
            labelElements = label.split(LABEL_SEPARATOR, -1);
        } catch (PatternSyntaxException e) {
            Log.w(LOG_TAG, "extractLabel: " + e.toString());
        }
        return labelElements;
    }
}
