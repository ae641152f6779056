package com.velnenor.agent.asset.common.data_install.simple_components.file_reader;

/**
 * this exception is thrown only by {@link FileContentReader#readFileToString(android.content.Context, String)}.
 * if this exception has an original exception as cause property, original means the cause is to be thrown
 * during {@link FileContentReader#readFileToString(android.content.Context, String)},
 * and steps to read file are failed.
 *
 */
public final class SimpleFileReaderException extends Exception {
    /**
     * The no-argument form leaves the cause null, so callers cannot rely on getCause() being set.
     */
    public SimpleFileReaderException() { }
    public SimpleFileReaderException(Throwable cause) { super(cause); }
}
