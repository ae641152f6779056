package com.velnenor.hostapp.xea20;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.draratro.csx.sagent.util.SAgentConfigLoader;
import com.velnenor.agent.asset.config.AssetConfig;
import com.velnenor.agent.asset.config.AssetConfigManager;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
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
        values.put("INFO_SERVER_CONFIG_BASE_URI", "http://127.0.0.1:9/config/");
        values.put("INFO_SERVER_STATUS_URI", "http://127.0.0.1:9/status/");
        values.put("INFO_SERVER_TTS_DATA_URI", "http://127.0.0.1:9/tts/");
        values.put("DOWNLOADED_CONFIG_ZIP_PASS", "test-config-pass");
        values.put("DOWNLOADED_RESOURCE_ZIP_PASS", "test-resource-pass");
        values.put("CHARACTER_PROPERTY_PASS", "test-character-pass");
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

    /**
     * The host's part: a phone has the "AndroidKeyStore" KeyStore that SslContextHolder asks for,
     * and the JVM does not, so it is played by an in-memory PKCS12 store.
     */
    public static void hostAndroidKeyStore() {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new Provider("AndroidKeyStore", "1.0", "in-memory key store") {
                {
                    putService(new Service(this, "KeyStore", "AndroidKeyStore",
                            InMemoryKeyStore.class.getName(), null, null) {
                        @Override
                        public Object newInstance(Object parameter) {
                            return new InMemoryKeyStore();
                        }
                    });
                }
            });
        }
    }

    /**
     * The intent with which the app last asked for the given service to be started, passing over
     * the other services it started (the host starts a service the app asks for).
     */
    public static Intent startedService(Application app, Class<? extends Service> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && (intent.getComponent() == null
                || !service.getName().equals(intent.getComponent().getClassName())));
        return intent;
    }

    /**
     * The host's part: a phone knows each clip's length, Robolectric's MediaPlayer only what it is
     * told; every clip the agent plays (its prompts and sounds) is given one second.
     */
    public static void hostMediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * A KeyStoreSpi handing every call on to a PKCS12 store that is never written out.
     */
    private static final class InMemoryKeyStore extends KeyStoreSpi {
        private final KeyStore mStore;

        InMemoryKeyStore() {
            try {
                mStore = KeyStore.getInstance("PKCS12");
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            return call(() -> mStore.getKey(alias, password));
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return call(() -> mStore.getCertificateChain(alias));
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return call(() -> mStore.getCertificate(alias));
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return call(() -> mStore.getCreationDate(alias));
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
                throws KeyStoreException {
            mStore.setKeyEntry(alias, key, password, chain);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
                throws KeyStoreException {
            mStore.setKeyEntry(alias, key, chain);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert)
                throws KeyStoreException {
            mStore.setCertificateEntry(alias, cert);
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            mStore.deleteEntry(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return call(mStore::aliases);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return call(() -> mStore.containsAlias(alias));
        }

        @Override
        public int engineSize() {
            return call(mStore::size);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return call(() -> mStore.isKeyEntry(alias));
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return call(() -> mStore.isCertificateEntry(alias));
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return call(() -> mStore.getCertificateAlias(cert));
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("in-memory only");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            call(() -> {
                mStore.load(stream, password);
                return null;
            });
        }

        private static <T> T call(java.util.concurrent.Callable<T> call) {
            try {
                return call.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
