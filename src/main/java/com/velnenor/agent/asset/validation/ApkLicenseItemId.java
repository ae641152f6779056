/*
 * License key for an add-on APK, identified by its package name. Ids with equal package names are
 * equal and hash alike, so a freshly built id finds entries in the receiver's and verifier's maps.
 */
package com.velnenor.agent.asset.validation;

import com.velnenor.agent.asset.core.license.LicensedItem;

public final class ApkLicenseItemId implements LicensedItem {

    private final String packageName;

    /**
     * The package name is not checked for null, and equals and hashCode dereference it.
     */
    private ApkLicenseItemId(final String packageName) {
        this.packageName = packageName;
    }

    public static ApkLicenseItemId of(final String packageName) {
        return new ApkLicenseItemId(packageName);
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also rejects null.
        if (!(o instanceof ApkLicenseItemId)) {
            return false;
        }
        ApkLicenseItemId that = (ApkLicenseItemId) o;
        return packageName.equals(that.packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ApkLicenseItemId{");
        sb.append("mApkPackageName='").append(packageName).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
