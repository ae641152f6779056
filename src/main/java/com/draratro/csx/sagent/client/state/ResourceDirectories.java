package com.draratro.csx.sagent.client.state;

import com.draratro.csx.sagent.resource.app.ApplicationProperties;

/**
 * Accessors for resource directories.
 */
public final class ResourceDirectories {

    /**
     * @return the resource directory taken from the application properties
     */
    public static String getAgentState() {
        // Reads the value from the properties singleton on every call; nothing is cached here.
        return ApplicationProperties.getInstance().getResourceDirectory();
    }
}
