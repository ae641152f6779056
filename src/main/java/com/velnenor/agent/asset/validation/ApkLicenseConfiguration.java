/*
 * Immutable settings for APK license checks. It holds the meta-data key that names the validation
 * service and prefixes the not-licensed broadcast action, a result key, and the check interval.
 */
package com.velnenor.agent.asset.validation;

public class ApkLicenseConfiguration {

    private final String metadataKey;

    private final String resultKey;

    /**
     * A positive value makes ApkLicenseMonitor repeat checks at that period in milliseconds. Zero
     * or a negative value runs a single check.
     */
    private final long checkIntervalMillis;

    public ApkLicenseConfiguration(final String metadataKey, final String resultKey,
            final long checkIntervalMillis) {
        this.metadataKey = metadataKey;
        this.resultKey = resultKey;
        this.checkIntervalMillis = checkIntervalMillis;
    }

    public String getMetadataKey() {
        return metadataKey;
    }

    public String getResultKey() {
        return resultKey;
    }

    public long getCheckIntervalMillis() {
        return checkIntervalMillis;
    }

    /**
     * The string form leaves out the check interval.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ApkLicenseConfiguration{");
        sb.append("mLicenseServiceMetadataKey='").append(metadataKey).append('\'');
        sb.append(", mLicenseCheckResultKey='").append(resultKey).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
