package com.velnenor.agent.asset.common.data_install.simple_components.downloader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Provides an abstraction to read from input stream.
 *
 */
public interface StreamReader {

    /**
     * Reads the stream's content and returns it as a String.
     */
    public String readString(final InputStream inputStream) throws IOException;

}
