package com.draratro.csx.sagent.recipe.common.api.event;

/**
 * Holds the key of the random delay shared by all events.<br>
 */
public final class RandomDelayKeys {

    /**
     * Resolves to "ADDITIONAL_RANDOM_DELAY_MILLIS_KEY"; the value is read back as integer
     * milliseconds.
     */
    static final String randomDelayKey = EventKeys.additionalKey("RANDOM_DELAY_MILLIS_KEY");
}
