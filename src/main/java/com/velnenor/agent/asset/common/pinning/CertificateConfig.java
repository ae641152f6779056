/*
 * Holds the settings for building one pinned TLS context. The certificate file path is set through
 * the nested builder, which insists on it, and the alias, certificate type, key-store type and
 * protocol are fixed defaults. Value equality over all five fields lets the registry detect a
 * domain being registered twice with different settings.
 */
package com.velnenor.agent.asset.common.pinning;

import com.google.common.base.Preconditions;

import java.util.Objects;

/* package */ final class CertificateConfig {

    private String certFilePath;
    private String alias;
    private String algorithm;
    private String keyStoreType;
    private String mProtocol;

    /**
     * Only the path is left null here. The other four values have no setter, so every built config
     * carries these defaults.
     */
    private CertificateConfig() {
        alias = "DEFAULT_ALIAS";
        algorithm = "X.509";
        keyStoreType = "AndroidKeyStore";
        mProtocol = "TLS";
    }

    /* package */ String getCertFilePath() {
        return certFilePath;
    }

    /* package */ String getAlias() {
        return alias;
    }

    /* package */ String getKeyStoreType() {
        return keyStoreType;
    }

    /* package */ String getAlgorithm() {
        return algorithm;
    }

    /* package */ String getProtocol() {
        return mProtocol;
    }

    @Override
    public String toString() {
        return "{"
                + "certFilePath:\"" + certFilePath + "\""
                + ",alias:\"" + alias + "\""
                + ",algorithm:\"" + algorithm + "\""
                + ",keyStoreType:\"" + keyStoreType + "\""
                + ",protocol:\"" + mProtocol + "\""
                + "}";
    }

    /**
     * Compares all five fields with an exact class match, so two configs for the same path are
     * equal and registerDomain accepts the repeat.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (null == obj) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        }
        final CertificateConfig other = (CertificateConfig) obj;
        return Objects.equals(this.certFilePath, other.certFilePath)
                && Objects.equals(this.alias, other.alias)
                && Objects.equals(this.algorithm, other.algorithm)
                && Objects.equals(this.keyStoreType, other.keyStoreType)
                && Objects.equals(this.mProtocol, other.mProtocol);
    }

    @Override
    public int hashCode() {
        return Objects.hash(certFilePath, alias, algorithm, keyStoreType, mProtocol);
    }

    /* package */ static final class CertificateConfigBuilder {

        /**
         * build() hands out this same instance rather than a copy, so a setCertFilePath call after
         * build changes the config already returned.
         */
        private final CertificateConfig config;

        /* package */ CertificateConfigBuilder() {
            this.config = new CertificateConfig();
        }

        /* package */ CertificateConfigBuilder setCertFilePath(final String certFilePath) {
            this.config.certFilePath = certFilePath;
            return this;
        }

        /* package */ CertificateConfig build() {
            // A null path fails with IllegalStateException, while an empty string passes this
            // check.
            Preconditions.checkState(null != config.certFilePath, CertificateConfigBuilder.class.getSimpleName() + "#setCertFilePath() is not called.");
            return this.config;
        }
    }
}
