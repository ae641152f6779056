/*
 * Adapts the service's SpeechParameters to the speech engine's parameter interface, translating
 * the engine's keys pitch, speed, volume and depth into the VoicePitch, VoiceSpeed, VoiceVolume
 * and VoiceDepth keys read from SpeechParameters. The converter yields null unless both an engine
 * type and parameters are present, and the adapter reads values on each request.
 */
package com.velnenor.agent.asset.common.speech;

import com.velnenor.agent.asset.common.speech.service.SpeechParameters;
import com.velnenor.agent.asset.common.text_to_speech_ex.TextToSpeechExSpeakParam;
import com.velnenor.agent.asset.common.text_to_speech_ex.EngineType;

/**
 * Converter of {@link SpeechParameters} to {@link TextToSpeechExSpeakParam}.
 */
final class TextToSpeechExSpeakParamConverter {

    TextToSpeechExSpeakParamConverter() {}

    /**
     * The engine type is only checked for null; it never selects a different key mapping.
     */
    TextToSpeechExSpeakParam convert(final EngineType engineType,
                                     final SpeechParameters parameters) {
        if (engineType != null && parameters != null) {
            return new TextToSpeechExSpeakParamImpl(parameters);
        } else {
            return null;
        }
    }

    /**
     * Keeps the SpeechParameters reference it was given and looks each value up again on every
     * call.
     */
    static final class TextToSpeechExSpeakParamImpl implements TextToSpeechExSpeakParam {

        private final SpeechParameters mParameters;

        TextToSpeechExSpeakParamImpl(final SpeechParameters speechParameters) {
            mParameters = speechParameters;
        }

        /**
         * Example: getIntParameter("speed", 100) returns mParameters.getIntParameter("VoiceSpeed",
         * 100). Any key outside the four names throws IllegalArgumentException even though a
         * default is supplied, and a null key throws NullPointerException from the string switch.
         */
        @Override
        public int getIntParameter(final String key, final int defaultValue) {
            if (mParameters == null) {
                return defaultValue;
            } else {
                switch (key) {
                    case "pitch":
                        return mParameters.getIntParameter("VoicePitch",
                                defaultValue);

                    case "speed":
                        return mParameters.getIntParameter("VoiceSpeed",
                                defaultValue);

                    case "volume":
                        return mParameters.getIntParameter("VoiceVolume",
                                defaultValue);

                    case "depth":
                        return mParameters.getIntParameter("VoiceDepth",
                                defaultValue);

                    default:
                        throw new IllegalArgumentException(
                                key + " integer parameter is not defined");
                }
            }
        }

        /**
         * Same key mapping and error cases as getIntParameter, reading float values instead.
         */
        @Override
        public float getFloatParameter(final String key, final float defaultValue) {
            if (mParameters == null) {
                return defaultValue;
            } else {
                switch (key) {
                    case "pitch":
                        return mParameters.getFloatParameter("VoicePitch",
                                defaultValue);

                    case "speed":
                        return mParameters.getFloatParameter("VoiceSpeed",
                                defaultValue);

                    case "volume":
                        return mParameters.getFloatParameter("VoiceVolume",
                                defaultValue);

                    case "depth":
                        return mParameters.getFloatParameter("VoiceDepth",
                                defaultValue);

                    default:
                        throw new IllegalArgumentException(
                                key + " float parameter is not defined");
                }
            }
        }
    }

}
