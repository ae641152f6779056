package com.velnenor.agent.asset.common.data_install.simple_components.downloader;

/**
 * Marks a failed write into the target file, separating it from read-side failures that arrive as
 * the base exception.
 */
public final class SimpleDownloaderFileSpaceFullException extends SimpleDownloaderException {

    public SimpleDownloaderFileSpaceFullException() {
        super();
    }

    public SimpleDownloaderFileSpaceFullException(Throwable throwable) {
        super(throwable);
    }

}
