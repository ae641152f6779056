/*
 * Turns data connection labels for avatar sounds back into a sound type, a data format string and
 * additional info, reading each part through the inherited LabelParser helpers. It is the
 * counterpart of AvatarSoundLabelBuilder, and callers share the single instance returned by
 * getInstance.
 */
package com.velnenor.anytimetalk.voice.avatarsound;

import com.velnenor.anytimetalk.voice.connection.data.LabelParser;
import com.velnenor.anytimetalk.voice.util.Log;

/**
 * This class parses the label/additional info for DataConnectionController.
 */
public class AvatarSoundLabelParser
        extends LabelParser<AvatarSound.Type, String, AvatarSoundLabelBuilder.AdditionalInfo> {

    /**
     * Logging tag.
     */
    private static final String LOG_TAG = AvatarSoundLabelParser.class.getSimpleName();

    /** the instance. */
    private static final AvatarSoundLabelParser sSelf = new AvatarSoundLabelParser();

    /**
     * Constructor.
     */
    private AvatarSoundLabelParser() {
        // nop
    }

    /**
     * Get instance.
     * @return instance.
     */
    public static AvatarSoundLabelParser getInstance() {
        return sSelf;
    }

    /**
     * Parse additional info of the label.
     * @param label String
     * @return info
     */
    @Override
    public AvatarSoundLabelBuilder.AdditionalInfo parseAdditionalInfo(final String label) {
        // Whatever getAdditionalInfo extracts becomes the appExtra field.
        return new AvatarSoundLabelBuilder.AdditionalInfo(getAdditionalInfo(label));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String parseDataFormat(final String label) {
        return getDataFormat(label);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AvatarSound.Type parseSimpleLabel(final String label) {
        if (label != null) {
            // Declared outside the try so the warning can show the text that failed to match; it
            // stays null if getSimpleLabel itself threw.
            String value = null;
            try {
                value = getSimpleLabel(label);
                // Needs the exact constant name written by buildSimpleLabel, so "HELLO" gives
                // HELLO while "hello" throws.
                return AvatarSound.Type.valueOf(value);
            } catch (IllegalArgumentException e) {
                Log.w(LOG_TAG, "parseSimpleLabel: " + value + " does not match.");
            }
        }
        // Reached for a null label or an unmatched name.
        return null;
    }
}
