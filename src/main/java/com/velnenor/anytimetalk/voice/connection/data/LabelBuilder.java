package com.velnenor.anytimetalk.voice.connection.data;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController.DataType;

/**
 * Data Channel label builder base
 * @param <T> Data information at label creation
 * @param <U> Data format
 * @param <V> Attached Data information
 */
public abstract class LabelBuilder<T, U, V> {

    private static final String LOG_TAG = LabelBuilder.class.getSimpleName();

    private final DataType mDataType;

    protected LabelBuilder(DataType type) {
        mDataType = type;
    }

    private static final String LABEL_SEPARATOR = ":";

    /**
     * @param additionalInfo additional information
     * @return additional information of serialized additional info instance
     */
    public abstract String buildAdditionalInfo(V additionalInfo);

    /**
     * @param dataFormat data format
     * @return data format of serialized data format instance
     */
    public abstract String buildDataFormat(U dataFormat);

    /**
     * @param date creation date
     * @param srcPeerId source ID to create label
     * @return keyLabel
     */
    public String buildKeyLabel(T obj, String date, String srcPeerId) {
        // Gives "TYPE:simple:date:src", the first four fields of a full label. None of the parts
        // may contain ":", or LabelParser will read the fields at the wrong positions.
        StringBuilder keyLabelBuilder = new StringBuilder()
                .append(mDataType.name())
                .append(LABEL_SEPARATOR)
                .append(buildSimpleLabel(obj))
                .append(LABEL_SEPARATOR)
                .append(date)
                .append(LABEL_SEPARATOR)
                .append(srcPeerId);
        return keyLabelBuilder.toString();
    }

    /**
     * @param obj data to obtain label
     * @return label string
     */
    public abstract String buildSimpleLabel(T obj);

    /**
     * @param obj data to create label
     * @param date creation date
     * @param srcPeerId source ID to create label
     * @param destPeerId destination ID to create label
     * @return created label for data channel
     */
    public String buildUniqueLabel(T obj, String date, String srcPeerId, String destPeerId, U dataFormat, V additionalInfo) {
        // Builds the full seven-field label "TYPE:simple:date:src:dest:format:info", so
        // LabelParser.getKeyLabel on the result returns buildKeyLabel's value.
        return buildUniqueLabel(buildKeyLabel(obj, date, srcPeerId), destPeerId, dataFormat, additionalInfo);
    }

    /**
     * @param keyLabel keyLabel of data
     * @param destPeerId destination ID to create label
     * @param additionalInfo additional information used at data creation
     * @return created label used for data channel negotiation
     */
    public String buildUniqueLabel(String keyLabel, String destPeerId, U dataFormat, V additionalInfo) {
        // The separator must stay ":" to match LabelParser, which splits on the same character.
        StringBuilder labelBuilder = new StringBuilder()
                .append(keyLabel)
                .append(LABEL_SEPARATOR)
                .append(destPeerId)
                .append(LABEL_SEPARATOR)
                .append(buildDataFormat(dataFormat))
                .append(LABEL_SEPARATOR)
                .append(buildAdditionalInfo(additionalInfo));
        return labelBuilder.toString();
    }
}
