/*
 * Config exception subtype that the download paths use to wrap both downloader disconnect and
 * downloader timeout failures.
 */
package com.velnenor.agent.asset.common.data_install.data_install_config;

public final class DataInstallConfigNetworkDisconnectedException extends DataInstallConfigException {
    public DataInstallConfigNetworkDisconnectedException(Throwable throwable) {
        super(throwable);
    }
}
