package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

/** ネットワークが切断している場合のエラー. */
public final class SimpleDownloaderNetworkDisconnectedException extends SimpleDownloaderException {

}
