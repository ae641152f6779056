package com.velnenor.agent.asset.common.data_install.simple_components.downloader;

/**
 * Thrown when a downloader task misses its wait limit, 10 seconds in FileDownloader; wraps the
 * TimeoutException.
 */
public final class SimpleDownloaderNetworkAccessTimeoutException extends SimpleDownloaderException {

    public SimpleDownloaderNetworkAccessTimeoutException() {
        super();
    }

    public SimpleDownloaderNetworkAccessTimeoutException(Throwable throwable) {
        super(throwable);
    }

}
