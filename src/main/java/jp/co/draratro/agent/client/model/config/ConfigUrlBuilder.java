package jp.co.draratro.agent.client.model.config;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Build config.pack URL.
 *
 * <p>The following URL style is only supported.
 * <ul>
 *     <li>INFO_SERVER_CONFIG_BASE_URI + debugDir + ext-ja-JP + /config.pack</li>
 * </ul>
 *
 * <p>The URL parameters are as bellows.
 * <ul>
 *     <li>INFO_SERVER_CONFIG_BASE_URI: Root directory URI of config directory for client in server</li>
 *     <li>debugDir: Sub-directory URI is used for debugging</li>
 * </ul>
 */
public class ConfigUrlBuilder {

    private String mConfigBaseUrl;
    private String mDebugDir;
    private String mArchiveBaseName;

    public ConfigUrlBuilder appendArchiveBaseName(String archiveBaseName) {
        mArchiveBaseName = Preconditions.checkNotNull(archiveBaseName);
        return this;
    }

    public ConfigUrlBuilder appendConfigBaseUrl(String baseUrl) {
        mConfigBaseUrl = Preconditions.checkNotNull(baseUrl);
        return this;
    }

    public ConfigUrlBuilder appendDebugDir(String debugDir) {
        // Unlike the other two parts, null is allowed here and means there is no debug directory.
        mDebugDir = debugDir;
        return this;
    }

    /**
     * config.pack のURLを生成する.
     * 
     * @return config.pack のURL
     */
    public String build() {
        Preconditions.checkNotNull(mConfigBaseUrl);
        Preconditions.checkNotNull(mArchiveBaseName);

        StringBuilder builder = new StringBuilder(mConfigBaseUrl);
        // A null or empty debug directory is skipped, which gives the plain production path.
        if (!Strings.isNullOrEmpty(mDebugDir)) {
            builder.append(mDebugDir);
        }
        builder.append(mArchiveBaseName).append("/config.pack");

        return builder.toString();
    }
}
