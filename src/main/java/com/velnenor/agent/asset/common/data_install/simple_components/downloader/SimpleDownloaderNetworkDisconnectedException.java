package com.velnenor.agent.asset.common.data_install.simple_components.downloader;

/**
 * Carries no cause: only the implicit no-argument constructor exists.
 */
public final class SimpleDownloaderNetworkDisconnectedException extends SimpleDownloaderException {

}
