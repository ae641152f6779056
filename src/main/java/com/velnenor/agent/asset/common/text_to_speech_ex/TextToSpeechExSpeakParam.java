package com.velnenor.agent.asset.common.text_to_speech_ex;

/**
 * Speak param interface.
 */
public interface TextToSpeechExSpeakParam {

    /**
     * Keys passed to the typed getters below.
     */
    String SPEED = "speed";

    String PITCH = "pitch";

    String VOLUME = "volume";

    String DEPTH = "depth";

    /**
     * Gets float parameter value.
     *
     * @param param    param key
     * @param defValue default value
     * @return float parameter value
     */
    float getFloatParameter(String param,
                            float defValue);

    /**
     * Gets int paramter value.
     *
     * @param param    param key
     * @param defValue default value
     * @return integer parameter value
     */
    int getIntParameter(String param,
                        int defValue);
}
