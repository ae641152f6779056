package com.velnenor.agent.asset.common.speech.service;

/**
 * Speech parameters, looked up by parameter name.
 */
public interface SpeechParameters {

    /**
     * Given the parameter name, return corresponding int value.
     * @param paramName name used as the key name to find specific parameters
     * @param defaultValue value to be returned when the given key is absent
     * @return given int value that can be used as a part of speech parameter
     */
    int getIntParameter(String paramName, int defaultValue);

    /**
     * Given the parameter name, return corresponding float value.
     * @param paramName name used as the key name to find specific parameters
     * @param defaultValue value to be returned when the given key is absent
     * @return given float value that can be used as a part of speech parameter
     */
    float getFloatParameter(String paramName, float defaultValue);
}
