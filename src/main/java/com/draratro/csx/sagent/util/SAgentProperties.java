/*
 * Holds the agent's string settings as a concurrent key/value map and adds a validity rule plus
 * host-name and protocol lookups. Values passed to setHostName or setProtocol take precedence over
 * the map entries when they are non-empty.
 */
package com.draratro.csx.sagent.util;

import com.google.common.base.Strings;
import com.draratro.csx.sagent.util.config.PropertyMap;

public class SAgentProperties extends PropertyMap {
    /**
     * valid() checks only that these keys are present, so an empty value still passes.
     */
    private static final String[] requiredKeys = { "API_KEY.SPOT", "CORE_SERVER_URI" };

    private String hostName;
    private String protocol;

    public String getHostName() {
        String fromFile = get("ACCUWEATHER_HOST_NAME");
        return !Strings.isNullOrEmpty(hostName) ? hostName : fromFile;
    }

    public String getProtocol() {
        String fromFile = containsKey("ACCUWEATHER_PROTOCOL") ? get("ACCUWEATHER_PROTOCOL") : null;
        fromFile = Strings.isNullOrEmpty(fromFile) ? "https" : fromFile;
        // Example: with no override and no entry, the result is "https". With setProtocol("") and
        // an entry of "http", the result is "http", because an empty override is skipped.
        return !Strings.isNullOrEmpty(protocol) ? protocol : fromFile;
    }

    /**
     * Overrides ACCUWEATHER_HOST_NAME when not empty.
     * 
     * @param hostName
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Overrides ACCUWEATHER_PROTOCOL when not empty.
     * 
     * @param protocol
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Override
    public boolean valid() {
        for (String key : requiredKeys) {
            if (!this.containsKey(key)) {
                return false;
            }
        }
        return true;
    }
}
