package com.velnenor.agent.asset.common.data_install.simple_components.file_writer;

/**
 * this exception is thrown only by {@link FileContentWriter#writeFile(String, String)}.
 * if this exception has an original exception as cause property, original means the cause is to be thrown
 * during {@link FileContentWriter#writeFile(String, String)},
 * and steps to write file are failed.
 *
 */
public final class SimpleFileWriterException extends Exception {
    /**
     * The no-argument form leaves the cause null, so callers cannot rely on getCause() being set.
     */
    public SimpleFileWriterException() { }
    public SimpleFileWriterException(Throwable cause) { super(cause); }
}
