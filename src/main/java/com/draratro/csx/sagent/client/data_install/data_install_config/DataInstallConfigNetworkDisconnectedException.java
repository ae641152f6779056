package com.draratro.csx.sagent.client.data_install.data_install_config;

/** ネットワークが切断している場合のエラー. */
public final class DataInstallConfigNetworkDisconnectedException extends DataInstallConfigException {

}
