/*
 * Implements the downloader's StreamReader callback by reading the whole stream into one UTF-8
 * string. ZippedTextReader reuses both this decoding and the quiet close helper.
 */
package com.velnenor.agent.asset.common.data_install.data_install_config;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.velnenor.agent.asset.common.data_install.simple_components.downloader.StreamReader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads a downloaded stream as UTF-8 text.
 */
public class TextStreamReader implements StreamReader {
    private final Logger mLogger = LoggerFactory.getLogger(TextStreamReader.class);
    /**
     * Swallows IOException and accepts null, so cleanup in finally blocks cannot replace the
     * original result or exception.
     */
    protected static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }
    @Override
    public String readString(InputStream inputStream) throws IOException {
        mLogger.trace("toStringFromInputStream() : in");
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(inputStream, Charsets.UTF_8);
            return CharStreams.toString(reader);
        } finally {
            closeQuietly(reader);
        }
    }
}
