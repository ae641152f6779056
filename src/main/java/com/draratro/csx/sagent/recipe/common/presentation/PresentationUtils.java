package com.draratro.csx.sagent.recipe.common.presentation;

import java.util.UUID;

/**
 * Generates IDs for presentations.
 */
public abstract class PresentationUtils {

    /**
     * @return UUID Generate unique ID every time it is called.
     */
    public static UUID randomUuid() {
        // A new random UUID on each call; nothing is cached.
        return UUID.randomUUID();
    }
}
