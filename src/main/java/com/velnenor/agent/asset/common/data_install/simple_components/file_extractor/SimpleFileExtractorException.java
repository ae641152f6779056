package com.velnenor.agent.asset.common.data_install.simple_components.file_extractor;

/**
 * An exception that can be thrown by {@link FileExtractor}
 *
 */
public class SimpleFileExtractorException extends Exception {
	/**
	 * Base type; callers may catch it to handle every extractor failure.
	 */
	public SimpleFileExtractorException() {
		super();
	}

	public SimpleFileExtractorException(final Throwable cause) {
		super(cause);
	}
}
