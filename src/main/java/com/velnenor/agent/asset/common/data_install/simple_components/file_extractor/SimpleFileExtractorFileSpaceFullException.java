package com.velnenor.agent.asset.common.data_install.simple_components.file_extractor;

/**
 * An exception that can be thrown by {@link FileExtractor} when extracting fails.
 *
 */
public final class SimpleFileExtractorFileSpaceFullException extends SimpleFileExtractorException {
    /**
     * Thrown when extraction fails; FileExtractor raises it for any ZipException.
     */
    public SimpleFileExtractorFileSpaceFullException() {
        super();
    }
    public SimpleFileExtractorFileSpaceFullException(final Throwable cause) {
        super(cause);
    }
}
