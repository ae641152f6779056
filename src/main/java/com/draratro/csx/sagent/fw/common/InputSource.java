package com.draratro.csx.sagent.fw.common;

import java.io.IOException;
import java.io.InputStream;

/**
 * Source of an input stream that is opened only when it is first accessed.
 *
 */
public abstract class InputSource {

    /** The null object of InputSource to indicate the input is not found. */
    public static final InputSource NOT_FOUND = new InputSource() {
        // Every call fails, so a caller can hold this object in place of null and learn of the
        // absence only when it actually tries to read.
        @Override
        public InputStream openStream() throws IOException {
            throw new IOException("input is not found");
        }
    };
    /**
     * Invoked at first access for the input stream.
     *
     * @return InputStream can be read.
     * @throws IOException throws IOException if the data of the source can't be accessed.
     */
    public abstract InputStream openStream() throws IOException;
}
