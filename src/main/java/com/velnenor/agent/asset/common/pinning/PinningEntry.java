/*
 * Pairs the settings a domain was registered with and the TLS context built from them, keeping the
 * settings so a repeat registration can be compared.
 */
package com.velnenor.agent.asset.common.pinning;

import javax.net.ssl.SSLContext;

class PinningEntry {

    private final SSLContext sslContext;

    private final CertificateConfig config;

    /* package */ PinningEntry(final CertificateConfig config, final SSLContext sslContext) {
        this.config = config;
        this.sslContext = sslContext;
    }

    /* package */ CertificateConfig getConfig() {
        return config;
    }

    /* package */ SSLContext getSslContext() {
        return sslContext;
    }

}
