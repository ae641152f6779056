package com.draratro.csx.sagent.client.data_install.data_install_config;

/** Data install configのダウンロードおよび読み込みで発生するエラー. */
public class DataInstallConfigException extends Exception {

}
