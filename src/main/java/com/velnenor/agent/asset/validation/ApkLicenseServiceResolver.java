/*
 * Finds an add-on's validation service name in its manifest meta-data, under the configuration's
 * meta-data key. It returns null when the package is not installed, declares no meta-data, or
 * lacks that key.
 */
package com.velnenor.agent.asset.validation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.common.base.Strings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ApkLicenseServiceResolver {

    /**
     * The logger is named by the simple class name rather than the fully qualified one.
     */
    private static final Logger sLogger =
            LoggerFactory.getLogger(ApkLicenseServiceResolver.class.getSimpleName());

    private String readServiceName(final ApkLicenseConfiguration configuration,
            final ApplicationInfo applicationInfo) {
        // metaData is null when the package declares no meta-data at all.
        if (applicationInfo.metaData == null) {
            return null;
        }
        return applicationInfo.metaData.getString(configuration.getMetadataKey(), null);
    }

    boolean isValid(final Context context, final String packageName,
            final ApkLicenseConfiguration configuration) {
        // An empty name counts as invalid, just like null.
        return !Strings.isNullOrEmpty(resolveServiceName(context, packageName, configuration));
    }

    String resolveServiceName(final Context context, final String packageName,
            final ApkLicenseConfiguration configuration) {
        String serviceName = null;
        try {
            PackageManager manager = context.getPackageManager();
            ApplicationInfo applicationInfo =
                    manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            serviceName = readServiceName(configuration, applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            sLogger.debug("addon is not valid.");
        }
        sLogger.debug("getAddonValidateServiceName() packageName={}, serviceName={}",
                packageName, serviceName);
        return serviceName;
    }
}
