package com.velnenor.agent.asset.common.data_install.simple_components.file_hash;

/**
 * An exception that can be thrown by {@link FileHasher}
 *
 */
public final class SimpleFileHashException extends Exception {
    /**
     * Thrown by FileHasher for read, algorithm or empty-file failures.
     */
    public SimpleFileHashException() {
        super();
    }

    public SimpleFileHashException(final Throwable cause) {
        super(cause);
    }
}
