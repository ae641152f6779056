/*
 * Reads the certificate-pinning properties and builds one TLS context per enabled domain, each
 * from a single CA certificate. It then answers which context a URL should use. AssetRegistry.load
 * calls applyProperties, which parses each domain's value and calls registerDomain. registerDomain
 * builds the SSLContext at once and stores it in the DomainMap, and getSslContext later resolves a
 * URL's host with parent-domain fallback. Both registry methods synchronize on this instance
 * around the shared map.
 */
package com.velnenor.agent.asset.common.pinning;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.common.properties.AssetRegistry;
import com.velnenor.agent.asset.common.registry.core.AssetSignatureHub;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileRegistry extends AssetRegistry {

    private final Logger mLogger = LoggerFactory.getLogger(FileRegistry.class);

    private final DomainMap domainRegistry;

    public FileRegistry() {
        // The manifest meta-data key names the properties resource, and true makes loading fail
        // when that key is absent.
        super("com.velnenor.agent.asset.CertificatePinning", true);
        this.domainRegistry = new DomainMap();
    }

    /**
     * Builds a context whose trust anchors come only from the one certificate in the configured
     * file. Any checked failure while reading or installing it is logged and rethrown as
     * RuntimeException.
     */
    private SSLContext createSslContext(final Context context, final CertificateConfig params) {
        mLogger.trace("createSSLContext() enter");
        try {
            final AssetManager assetManager = context.getAssets();
            String certFilePath = params.getCertFilePath();

            final String assetPrefix = "file:///android_asset/";
            final boolean isAssetFile = certFilePath.startsWith(assetPrefix);
            if (isAssetFile) {
                certFilePath = certFilePath.substring(assetPrefix.length());
            }
            try (final InputStream certStream = isAssetFile
                    ? assetManager.open(certFilePath)
                    : new FileInputStream(certFilePath);
                 final InputStream caInput = new BufferedInputStream(certStream)) {

                final CertificateFactory cf = CertificateFactory.getInstance(params.getAlgorithm());
                final Certificate ca = cf.generateCertificate(caInput);

                final KeyStore keyStore = KeyStore.getInstance(params.getKeyStoreType());
                // Loading with null initializes an empty key store, which must happen before
                // setCertificateEntry. The single entry then becomes the only anchor the trust
                // manager factory sees.
                keyStore.load(null, null);
                keyStore.setCertificateEntry(params.getAlias(), ca);

                final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);

                final SSLContext sslContext = SSLContext.getInstance(params.getProtocol());
                sslContext.init(null, tmf.getTrustManagers(), null);

                return sslContext;
            }
        } catch (final IOException | CertificateException | NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            mLogger.debug("createSSLContext() {}", e);
            throw new RuntimeException(e);
        } finally {
            mLogger.trace("createSSLContext() leave");
        }
    }

    /**
     * @deprecated use {@link AssetSignatureHub#init(Context)}
     */
    @Deprecated
    public static void loadDefault(final Context context) {
        AssetSignatureHub.INSTANCE.init(context);
    }

    /**
     * Returns the certificate path for "enabled" or null for "disabled", matching the first token
     * case-insensitively. For example, "Enabled, certs/ca.crt" gives "certs/ca.crt" and "disabled"
     * gives null, while "enabled" or "enabled, " throws IllegalStateException. Tokens after the
     * second are ignored.
     */
    private static String parseProperty(final String property) {
        final String[] tokens = property.split(",");
        // Only an input of commas alone, such as ",", splits into zero tokens. An empty string
        // yields one empty token and fails the next check instead.
        Preconditions.checkState(0 < tokens.length, "invalid property: no token.");
        final String first = tokens[0].trim();

        final boolean enabled;
        if (first.equalsIgnoreCase("enabled")) {
            enabled = true;
        } else if (first.equalsIgnoreCase("disabled")) {
            enabled = false;
        } else {
            throw new IllegalStateException("invalid property: first token must be \"enabled\" or \"disabled\".");
        }

        final String certPath;
        if (enabled) {
            Preconditions.checkState(1 < tokens.length, "invalid property: first token is \"enabled\", then second token is required.");
            final String second = tokens[1].trim();
            Preconditions.checkState(0 < second.length(), "invalid property: first token is \"enabled\", then second token is required.");
            certPath = second;
        } else {
            certPath = null;
        }
        return certPath;
    }

    /* package */ synchronized void registerDomain(final Context context, final String serverDomain, final CertificateConfig params) {
        // Registering a domain again is allowed only with equal settings: an enabled entry needs
        // an equal config, and a disabled entry needs null params. Otherwise IllegalStateException
        // is thrown and the first registration stays.
        mLogger.trace("registerCertificatePinning(serverDomain:\"{}\" params:{}) enter",
                serverDomain, params);
        final AtomicReference<PinningEntry> holder = domainRegistry.get(serverDomain);
        if (null != holder) {
            mLogger.debug("registerCertificatePinning() serverDomain \"{}\" is already registered.", serverDomain);
            final PinningEntry entry = holder.get();
            final boolean isExpected;
            final String errorMessage;
            if (null != entry) {
                isExpected = entry.getConfig().equals(params);
                errorMessage = FileRegistry.class.getSimpleName() + "#registerCertificatePinning() different params.";
            } else {
                isExpected = null == params;
                errorMessage = FileRegistry.class.getSimpleName() + "#registerCertificatePinning() non null params.";
            }
            Preconditions.checkState(isExpected, errorMessage);
        } else {
            // The holder is filled before it enters the map. A disabled domain keeps null inside
            // its holder, so getSslContext can tell disabled from unregistered.
            final AtomicReference<PinningEntry> ref = new AtomicReference<>(null);
            if (null != params) {
                // Building the context here makes a missing or unreadable certificate fail during
                // loading rather than on the first connection.
                final SSLContext sslContext = createSslContext(context, params);
                final PinningEntry entry = new PinningEntry(params, sslContext);
                ref.set(entry);
            }
            domainRegistry.put(serverDomain, ref);
        }
        mLogger.trace("registerCertificatePinning() leave");
    }

    @Override
    protected void applyProperties(final Context context, final Properties properties) {
        // Each key is a server domain used as-is, and the value is trimmed before parsing. One
        // malformed value throws and stops the loop, leaving earlier domains registered.
        for (final String serverDomain : properties.stringPropertyNames()) {
            final String property = properties.getProperty(serverDomain, "").trim();
            final String certPath = parseProperty(property);
            final CertificateConfig config;
            if (null != certPath) {
                config = new CertificateConfig.CertificateConfigBuilder()
                        .setCertFilePath(certPath)
                        .build();
            } else {
                config = null;
            }
            registerDomain(context, serverDomain, config);
        }
        mLogger.trace("registerCertificatePinnings() leave");
    }

    public synchronized SSLContext getSslContext(final URL url) {
        mLogger.trace("getSSLContext({}) enter", url);
        final String serverDomain = url.getHost();
        // A parent registration covers its subdomains, so host "api.example.com" falls back to
        // "example.com".
        final AtomicReference<PinningEntry> holder = domainRegistry.findByDomain(serverDomain);
        // An unregistered host throws IllegalStateException, while a disabled domain returns null.
        Preconditions.checkState(null != holder, FileRegistry.class.getSimpleName() + "#" + "getSSLContext(\"" + url + "\") \"" + serverDomain + "\" is not registered.");
        final SSLContext sslContext;
        final PinningEntry entry = holder.get();
        if (null != entry) {
            sslContext = entry.getSslContext();
        } else {
            sslContext = null;
        }
        mLogger.trace("getSSLContext() leave serverDomain:\"{}\" sslContext:{}", serverDomain, sslContext);
        return sslContext;
    }

}
