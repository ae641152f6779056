/*
 * Marker subtype of DataInstallConfigException whose implicit constructor takes no cause.
 */
package com.velnenor.agent.asset.common.data_install.data_install_config;

public final class DataInstallConfigNetworkAccessTimeoutException extends DataInstallConfigException {

}
