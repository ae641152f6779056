/*
 * Builds SAgentProperties from a pluggable ConfigSource and rejects any result that lacks the
 * required keys. The source lives in one static field shared by all callers. It starts as the
 * legacy source, which decrypts the bundled "SAgent" asset, so setSource must run before
 * loadProperties2 for another source to take effect. Both load paths throw RuntimeException on
 * failure rather than returning null.
 */
package com.draratro.csx.sagent.util;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.draratro.csx.sagent.common.util.AppContextWrapper;
import com.draratro.csx.sagent.util.config.AssetLoader;
import com.draratro.csx.sagent.util.config.EncryptedConfigParser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SAgentConfigLoader {

    private static final Logger logger = LoggerFactory.getLogger(SAgentConfigLoader.class.getSimpleName());

    /**
     * Default source. Until setSource replaces it, loadProperties2 goes through
     * loadPropertiesLegacy, so the keys are validated there and again in loadProperties2.
     */
    private static ConfigSource source = new LegacyConfigSource();

    private SAgentConfigLoader() {
        // prevent instantiation
    }

    /** AES-KEY (header 0x00 0x01 followed by the key bytes, placeholder value). This key is used for encrypted file. */
    private static final byte[] aesKey = new byte[]{0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                                    0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                                                    0x00, 0x00};

    public interface ConfigSource {
        Map<String, String> load(Context baseCtx);
    }

    public static void setSource(ConfigSource source) {
        // checkNotNull throws NullPointerException on null, so source is never null when it is
        // read.
        SAgentConfigLoader.source = Preconditions.checkNotNull(source);
    }

    /**
     * read keys from the configured source.
     * 
     * if the loaded keys are not valid, app will raise RuntimeException.
     * 
     * @return keys
     */
    public static SAgentProperties loadProperties2(Context context) {
        logger.debug("loadProperties()");
        SAgentProperties properties = new SAgentProperties();
        // The loaded map is copied into a fresh SAgentProperties so that valid() can check it.
        // Because the target is a ConcurrentHashMap, a null key or value in the source map makes
        // putAll throw NullPointerException.
        properties.putAll(Preconditions.checkNotNull(source.load(context)));
        if (!properties.valid()) {
            logger.debug("[fail] load sagent config");
            throw new RuntimeException("[fail] load sagent config");
        }
        return properties;
    }

    @Deprecated
    public static SAgentProperties loadPropertiesLegacy(Context context) {
        // AssetLoader takes a BaseContext, so the plain Context is wrapped here and unwrapped
        // again there to open the asset.
        final AppContextWrapper baseContext = new AppContextWrapper(context);
        logger.debug("loadPropertiesLegacy()");
        SAgentProperties properties = new SAgentProperties();
        // The first argument of (Context) is only used to provide InputStream
        if (!AssetLoader.load(baseContext, "SAgent", new EncryptedConfigParser(aesKey), properties) || !properties.valid()) {
            logger.debug("[fail] load sagent config");
            throw new RuntimeException("[fail] load sagent config");
        }
        return properties;
    }

    private static class LegacyConfigSource implements ConfigSource {

        @Override
        public Map<String, String> load(Context context) {
            logger.warn("using OldLoader. Don't use OldLoader");
            // SAgentProperties is a String-to-String map, so the legacy result can be returned as
            // a ConfigSource result without conversion.
            return loadPropertiesLegacy(context);
        }
    }

}
