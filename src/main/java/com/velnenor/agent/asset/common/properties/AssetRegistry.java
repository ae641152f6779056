/*
 * Base for components configured from a properties file stored as a raw resource, whose id is
 * given in the application manifest's meta-data. load() resolves the id under the name passed to
 * the constructor and parses the resource with java.util.Properties. It then passes the result to
 * the subclass's applyProperties, which is never called when the entry is optional and absent.
 */
package com.velnenor.agent.asset.common.properties;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Asset Properties.
 */
public abstract class AssetRegistry {

    private final Logger mLogger = LoggerFactory.getLogger(AssetRegistry.class);

    /**
     * When true, a missing meta-data entry makes load throw IllegalStateException instead of
     * skipping.
     */
    private final boolean required;

    private final String propertyName;

    public AssetRegistry(final String propertyName, final boolean required) {
        this.propertyName = propertyName;
        this.required = required;
    }

    /**
     * Loads the raw properties resource referenced by the manifest meta-data entry,
     * or returns null when the entry is absent and not required.
     */
    private Properties loadProperties(final Context context, final String propertyName) {
        final ApplicationInfo appInfo;
        try {
            final PackageManager pm = context.getPackageManager();
            // Without GET_META_DATA the returned metaData stays null, and a NameNotFoundException
            // is wrapped in RuntimeException.
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            mLogger.debug("loadProperties() <meta-data ... /> is not specified in Application Manifest.");
            throw new RuntimeException(e);
        }

        // A manifest with no meta-data block at all is treated like an absent key.
        final Bundle metaData = appInfo.metaData;
        // Bundle.getInt returns 0 for a missing key, and 0 is never a valid resource id, so 0
        // means not configured.
        final int resId = null == metaData ? 0 : metaData.getInt(propertyName);

        if (!required && 0 == resId) {
            mLogger.debug("loadProperties() {} is not found.", propertyName);
            return null;
        }
        Preconditions.checkState(0 != resId, "<meta-data android:name=\"" + propertyName + "\" ... /> is not specified in Application Manifest.");

        final Resources resources = context.getResources();
        final Properties properties = new Properties();
        try (final InputStream is = resources.openRawResource(resId)) {
            // Properties.load from a stream reads ISO-8859-1 text with the usual key=value, escape
            // and comment rules.
            properties.load(is);
        } catch (final IOException e) {
            mLogger.debug("loadProperties() raw resource \"" + propertyName + "\" load failed.");
            throw new RuntimeException(e);
        }

        return properties;
    }

    protected abstract void applyProperties(Context context, Properties properties);

    public void load(final Context context) {
        final Properties properties = loadProperties(context, propertyName);
        if (null != properties) {
            applyProperties(context, properties);
        }
    }

}
