package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

/** ダウンロードで発生する例外の親classです。 */
public class SimpleDownloaderException extends Exception {

}
