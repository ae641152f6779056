package com.draratro.csx.sagent.client.data_install.simple_components.downloader;

/** FileSpaceに空きが無い場合のエラー. */
public final class SimpleDownloaderFileSpaceFullException extends SimpleDownloaderException {

}
