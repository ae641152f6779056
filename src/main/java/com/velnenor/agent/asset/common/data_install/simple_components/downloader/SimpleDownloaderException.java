/*
 * Checked base exception for downloader failures, usually wrapping the underlying cause.
 */
package com.velnenor.agent.asset.common.data_install.simple_components.downloader;

public class SimpleDownloaderException extends Exception {

    public SimpleDownloaderException() {
        super();
    }

    public SimpleDownloaderException(Throwable throwable) {
        super(throwable);
    }

}
