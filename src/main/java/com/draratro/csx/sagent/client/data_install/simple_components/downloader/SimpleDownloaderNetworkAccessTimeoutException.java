package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

/** ネットワークにアクセスできない場合のエラー. */
public final class SimpleDownloaderNetworkAccessTimeoutException extends SimpleDownloaderException {

}
