package com.velnenor.anytimetalk.voice.avatarsound;

import com.velnenor.anytimetalk.voice.connection.data.DataConnectionController;
import com.velnenor.anytimetalk.voice.connection.data.LabelBuilder;

/**
 * This class provides to build the label/additional info for DataConnectionController.
 */
public class AvatarSoundLabelBuilder
        extends LabelBuilder<AvatarSound.Type, String, AvatarSoundLabelBuilder.AdditionalInfo> {

    /**
     * This class provides the additional info for building the data connection label.
     */
    public static class AdditionalInfo {

        /** App extra. */
        public final String appExtra;

        /**
         * Constructor.
         * @param appExtra app extra
         */
        public AdditionalInfo(final String appExtra) {
            this.appExtra = appExtra;
        }
    }

    /** the instance. */
    private static final AvatarSoundLabelBuilder sSelf = new AvatarSoundLabelBuilder();

    /**
     * Constructor.
     */
    private AvatarSoundLabelBuilder() {
        // Binds every label built here to the avatar sound data type.
        super(DataConnectionController.DataType.AVATAR_SOUND);
    }

    /**
     * Get instance.
     * @return instance.
     */
    public static AvatarSoundLabelBuilder getInstance() {
        return sSelf;
    }

    /**
     * Build additional info of the label.
     * @param additionalInfo info
     * @return String
     */
    @Override
    public String buildAdditionalInfo(final AdditionalInfo additionalInfo) {
        // A null extra becomes an empty string so the label always has this field.
        return (additionalInfo.appExtra != null) ? additionalInfo.appExtra : "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildDataFormat(final String format) {
        return format;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String buildSimpleLabel(final AvatarSound.Type type) {
        // The enum name is what AvatarSoundLabelParser feeds back into Type.valueOf().
        return type.name();
    }
}
