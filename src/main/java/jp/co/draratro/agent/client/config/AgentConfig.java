package jp.co.draratro.agent.client.config;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.draratro.csx.sagent.util.SAgentProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 設定情報を保持するクラス
 */
public final class AgentConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(AgentConfig.class);
    private final String mConfigBaseUri;
    private final String mAreForConfig;
    private final String mAreForArchive;
    private static SAgentProperties properties;

    private AgentConfig(String configBaseUri, String areForConfig, String areForArchive) {
        mConfigBaseUri = configBaseUri;
        mAreForConfig = areForConfig;
        mAreForArchive = areForArchive;
    }

    /**
     * Loads the properties.
     * @param context the context
     * @return the config
     */
    public static synchronized AgentConfig load(final Context context) {
        LOGGER.trace("load() enter");
        // Properties are loaded once per process and cached in a static field; later calls reuse
        // them, so changes to the source are not seen until the process restarts.
        if (properties == null) {
            LOGGER.trace("load() SAgentConfigLoader.loadProperties2()");
            properties = SAgentConfigLoader.loadProperties2(context);
            // All three keys are checked only on the first load; a missing key fails here rather
            // than leaving a null in a later config object.
            Preconditions.checkState(properties.containsKey("INFO_SERVER_CONFIG_BASE_URI"), "Must have config base URI.");
            Preconditions.checkState(properties.containsKey("DOWNLOADED_CONFIG_ZIP_PASS"), "Must have areForConfig property.");
            Preconditions.checkState(properties.containsKey("DOWNLOADED_RESOURCE_ZIP_PASS"), "Must have areForArchive property.");

        }
        String configBaseUri = properties.get("INFO_SERVER_CONFIG_BASE_URI");
        String areForConfig = properties.get("DOWNLOADED_CONFIG_ZIP_PASS");
        String areForArchive = properties.get("DOWNLOADED_RESOURCE_ZIP_PASS");
        LOGGER.trace("load() leave");
        // Each call returns a new instance built from the shared cached properties.
        return new AgentConfig(configBaseUri, areForConfig, areForArchive);
    }

    /**
     * Gets the password of the config zip downloaded from the config server.
     * @return the password of the config zip downloaded from the config server.
     */
    public String getAreForConfig() {
        return mAreForConfig;
    }

    /**
     * Gets the password of the downloaded resource zip.
     * @return the password of the downloaded resource zip.
     */
    public String getAreForArchive() {
        return mAreForArchive;
    }

    /**
     * Gets config pack url.
     * @param path the path
     * @return URL of the config pack on the config server
     */
    public String getConfigPackUrl(String path) {
        // The base URI is joined by plain concatenation, so it must end with a separator or the
        // path must begin with one; for example base "x/" and path "ja" give "x/ja/config.pack".
        return mConfigBaseUri + path + "/config.pack";
    }
}
