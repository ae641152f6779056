/*
 * Exposes readout settings to the app by passing each call to a RequestHandler that is plugged in
 * later. Until a handler is set, the calls do nothing and the getter returns null. Setting the
 * readout character also pushes a new locale to the audio prompt language feature.
 */
package com.velnenor.hostapp.xea20.readout;

import android.content.Context;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hostapp.xea20.audioprompt.AudioPromptLanguageController;
import com.velnenor.hostapp.xea20.audioprompt.LocaleUtil;

/**
 * This Controller performs the readout processing.
 */
public class ReadoutController {
    /**
     * Implemented by whatever performs the speech and stores the chosen character. It is installed
     * through setRequestHandler.
     */
    public interface RequestHandler {
        void initTextToSpeech();

        ReadoutCharacter getReadoutCharacter();

        void setReadoutCharacter(ReadoutCharacter character);
    }

    /**
     * Feature name string to use Feature class.
     */
    public static final String FEATURE_NAME = "ReadoutController";

    /**
     * Constructor.
     */
    public ReadoutController(Context context) {
        mContext = context;
    }

    public ReadoutCharacter getReadoutCharacter() {
        ReadoutCharacter character = null;
        // Returns null when no handler is set, so callers must handle null.
        if (mRequestHandler != null) {
            character = mRequestHandler.getReadoutCharacter();
        }
        return character;
    }

    public void initTextToSpeech() {
        if (mRequestHandler != null) {
            mRequestHandler.initTextToSpeech();
        }
    }

    public void setReadoutCharacter(ReadoutCharacter character) {
        if (mRequestHandler != null) {
            mRequestHandler.setReadoutCharacter(character);
            // This lookup runs only after the handler has stored the character, so LocaleUtil can
            // read the new setting. If the feature under this name is not an
            // AudioPromptLanguageController, the cast throws.
            AudioPromptLanguageController controller =
                    (AudioPromptLanguageController) Feature.get("hostapp_feature_audioLanguage", mContext);
            controller.updateLocale(LocaleUtil.getLocaleFromReadoutController(mContext));
        }
    }

    /**
     * Replaces any earlier handler. Passing null turns every call back into a no-op.
     */
    public void setRequestHandler(RequestHandler handler) {
        mRequestHandler = handler;
    }

    private Context mContext;

    private RequestHandler mRequestHandler;
}
