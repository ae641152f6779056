package com.velnenor.hostapp.xea20;

import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.velnenor.agent.asset.config.AssetConfig;
import com.velnenor.agent.asset.config.AssetConfigManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands the agent a test's own config through the code's hooks, after Application.onCreate: the
 * product's encrypted SAGENT config is not shipped, so tests begin behind it. Every value is
 * made up, and every server address in it points at this machine.
 */
public final class AgentTestConfig {

    private AgentTestConfig() {
    }

    /**
     * The keys every agent part reads, with made-up values; a test adds its servers' addresses.
     */
    public static Map<String, String> base() {
        Map<String, String> values = new HashMap<>();
        values.put("API_KEY.SPOT", "test-spot-key");
        values.put("CORE_SERVER_URI", "http://127.0.0.1:9/algebra");
        values.put("TTS_FACTORY_PROPERTY_PASS", "test-factory-pass");
        values.put("TTS_ENGINE_PROPERTY_PASS", "test-engine-pass");
        return values;
    }

    /**
     * Installs the values as the SAGENT config of both loaders.
     */
    public static void install(Map<String, String> values) {
        final Map<String, String> config = Collections.unmodifiableMap(new HashMap<>(values));
        AssetConfigManager.setConfigLoader(name -> new AssetConfig() {
            @Override
            public Map<String, String> getAll() {
                return config;
            }

            @Override
            public String getValue(String key) {
                return config.get(key);
            }
        });
        SAgentConfigLoader.setSource(context -> config);
    }
}
