package com.draratro.csx.sagent.client.data_install.data_install_config;

/** ネットワークにアクセスできない場合のエラー. */
public final class DataInstallConfigNetworkAccessTimeoutException extends DataInstallConfigException {

}
