package jp.co.draratro.agent.client.config;

import java.util.List;

/**
 * The type Character info.
 */
public class CharacterInfo {
    private final String mId;
    private final String configUrl;
    private final List<String> tags;

    /**
     * Instantiates a new CharacterInfo.
     * @param id the id
     * @param configUrl the configUrl
     * @param tags the tags
     */
    public CharacterInfo(String id, String configUrl, List<String> tags) {
        mId = id;
        this.configUrl = configUrl;
        // The list is stored as given, so changes the caller makes later show through getTags().
        this.tags = tags;
    }

    /**
     * Gets the tags of this character info.
     * @return the tags of this character info.
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * Gets the config pack url.
     * @return the config pack url.
     */
    public String getConfigUrl() {
        return configUrl;
    }

    /**
     * ID of this character info.
     * @return the id
     */
    public String getId() {
        return mId;
    }

    /**
     * The string form is only the id, so logs and any display built on toString() show just the
     * id.
     */
    @Override
    public String toString() {
        return mId;
    }

}
