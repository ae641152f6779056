/*
 * Keeps a download's url and hash as a Java properties file, with an in-memory Properties copy.
 * load fills that copy from the file, save updates it and rewrites the file, and delete clears it
 * and removes the file. Every method except the constructor is synchronized on the instance, so
 * calls from different threads do not interleave.
 */
package com.velnenor.agent.asset.common.data_install.data_install_executor.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a class with a function to save download url and hash.
 */
class ConfigStore {
    private final Logger mLogger = LoggerFactory.getLogger(ConfigStore.class);
    private final Properties properties;
    private final File file;

    /**
     * Only records the file; nothing is read until load is called, so both getters return null
     * before that.
     */
    ConfigStore(final File file) {
        mLogger.trace("ctor(\"{}\") enter", file.getAbsolutePath());
        properties = new Properties();
        this.file = file;
        mLogger.trace("ctor() leave");
    }

    /**
     * Load property file.
     */
    synchronized void load() {
        try {
            try (InputStream inputStream = new FileInputStream(file)){
                mLogger.trace("load() enter");
                // Properties.load adds to the existing entries without clearing them. On an I/O
                // error, such as a missing file, the failure is only logged and the earlier
                // in-memory values stay.
                properties.load(inputStream);
            } catch (final IOException exception) {
                mLogger.debug("load() {}", exception);
            }
        } finally {
            mLogger.trace("load() leave");
        }
    }

    /**
     * Get the hash value of download resource.
     * @return Hash value.
     */
    synchronized String getHash() {
        return properties.getProperty("hash", null);
    }

    /**
     * Save download resource status.
     * @param url  download url.
     * @param hash hash value.
     */
    synchronized void save(final String url, final String hash) {
        mLogger.trace("save(url:\"{}\" hash:\"{}\") enter", url, hash);
        // Both values must be non-null, since Properties rejects null values with
        // NullPointerException; the whole set is then written, replacing the file's contents.
        properties.setProperty("url", url);
        properties.setProperty("hash", hash);
        try {
            try (OutputStream outputStream = new FileOutputStream(file)) {
                properties.store(outputStream, "");
            } catch (final IOException exception) {
                mLogger.debug("save() {}", exception);
            }
        } finally {
            mLogger.trace("save() leave");
        }
    }

    /**
     * Delete property file.
     */
    synchronized void delete() {
        mLogger.trace("delete() enter");
        // Memory is cleared first, so both getters return null afterwards even if the file cannot
        // be deleted.
        properties.clear();
        if (file.exists()) {
            if (file.delete()) {
                mLogger.trace("delete() properties file delete succeeded");
            } else {
                mLogger.debug("delete() properties file delete failed");
            }
        } else {
            mLogger.debug("delete() properties file not exists");
        }
        mLogger.trace("delete() leave");
    }

    /**
     * Get the URL of download resource.
     * @return URL.
     */
    synchronized String getUrl() {
        return properties.getProperty("url", null);
    }
}
